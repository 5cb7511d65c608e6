/*
 * Registers share-capable activities with Robolectric's package manager, launches a configured
 * ShareActivity subclass and checks the rows it lists and the intents it starts when a row is
 * clicked. Chooser fills a ShareListConfig and adds one custom action before calling setupList,
 * and the test expects that action to appear in the list. Apps are made resolvable in two ways.
 * addSendActivity registers an activity together with an ACTION_SEND text/plain filter.
 * addResolveInfoForIntent registers a ready-made ResolveInfo whose label is styled.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.vc.cards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
  /** Set up as com.ixneren.vc.cards.FilteredActionChooser sets it up (the app package is not built yet). */
  public static class Chooser extends ShareActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      ShareListConfig settings = new ShareListConfig();
      settings.layoutId = R.layout.filtered_action_chooser;
      settings.itemLayoutId = R.layout.filtered_action_chooser_item;
      settings.iconViewId = R.id.app_icon;
      settings.titleViewId = R.id.app_title;
      settings.titleResId = R.string.title_share_movie;
      // The test's last block shows that the row matching the first "fr" entry starts this class
      // rather than the app itself, with the extras renamed.
      settings.activityClass = FeedbackActivity.class;
      settings.viewIds = new ViewIds(R.id.titlebar_back, R.id.titlebar_right, R.id.titlebar_title,
          R.id.titlebar_progress, R.id.icons_strip);
      ActionInfo sms = new ActionInfo();
      sms.title = "SMS";
      sms.intent = new Intent(Intent.ACTION_VIEW);
      sms.iconResId = R.drawable.notification_icon;
      // Custom actions must be added before setupList, because the SMS row is expected among the
      // listed rows.
      getCustomActions().add(new ShareTarget(sms));
      setupList(savedInstanceState, settings);
    }
  }

  /**
   * Registers the activity before adding its filter, so the filter is attached to a component the
   * package manager already knows.
   */
  static void addSendActivity(String packageName, String className, String label) {
    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    ActivityInfo activity = new ActivityInfo();
    activity.packageName = packageName;
    activity.name = className;
    activity.nonLocalizedLabel = label;
    activity.applicationInfo = new ApplicationInfo();
    activity.applicationInfo.packageName = packageName;
    pm.addOrUpdateActivity(activity);
    // The filter has the same action, category and MIME type as the intent registered for the
    // styled entry, so all four apps answer one share query.
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    try {
      filter.addDataType("text/plain");
    } catch (IntentFilter.MalformedMimeTypeException e) {
      // This turns the checked exception into a test failure instead of declaring it; a fixed,
      // well-formed type is not expected to throw.
      throw new AssertionError(e);
    }
    pm.addIntentFilterForActivity(new ComponentName(packageName, className), filter);
  }

  @Test
  public void listsTheFilteredSendAppsAndStartsTheChosenOneWithTheExtras() {
    addSendActivity("com.twitter.android", "com.twitter.android.PostActivity", "Twitter");
    // A label may come styled, here in bold.
    ResolveInfo gmail = new ResolveInfo();
    gmail.activityInfo = new ActivityInfo();
    gmail.activityInfo.packageName = "com.google.android.gm";
    gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
    gmail.activityInfo.applicationInfo = new ApplicationInfo();
    gmail.nonLocalizedLabel = Html.fromHtml("<b>Gmail</b>");
    // This entry is registered for an intent, not through a filter; its action, category and type
    // copy the filter that addSendActivity builds.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), gmail);
    // The notes app matches no entry in the "fr" extra below, so it is expected to be filtered out
    // of the list.
    addSendActivity("org.example.notes", "org.example.notes.NoteActivity", "Notes");
    addSendActivity("com.facebook.katana", "com.facebook.katana.ShareLinkActivity", "Facebook");

    // The extras the movie's share screen (vc.android.common.sharing.ShareActivity) gives.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chooser.class)
        .putExtra(Intent.EXTRA_SUBJECT, "My card")
        .putExtra(Intent.EXTRA_TEXT, "Look: http://example.org/v/1")
        .putExtra("li", "http://example.org/v/1")
        .putExtra("fr", "com.facebook|Gmail|com.twitter|com.android.mms");
    // setup() runs create, start, resume and visible, so the list is laid out and getChildAt
    // returns real rows.
    Chooser chooser = Robolectric.buildActivity(Chooser.class, intent).setup().get();
    assertEquals("Share your movie",
        ((TextView) chooser.findViewById(R.id.titlebar_title)).getText().toString());

    ListView list = chooser.getListView();
    // Three apps match "fr" entries and the custom SMS action is added, giving 4 rows. The
    // com.android.mms entry matches no registered app.
    assertEquals(4, list.getAdapter().getCount());
    // The expected order is alphabetical by title. It follows neither the registration order nor
    // the "fr" order, which puts SMS nowhere.
    assertEquals("Facebook", ((TextView) list.getChildAt(0).findViewById(R.id.app_title)).getText().toString());
    // The styled label is compared through toString(), so only its plain characters are checked.
    assertEquals("Gmail", ((TextView) list.getChildAt(1).findViewById(R.id.app_title)).getText().toString());
    assertEquals("SMS", ((TextView) list.getChildAt(2).findViewById(R.id.app_title)).getText().toString());
    assertEquals("Twitter", ((TextView) list.getChildAt(3).findViewById(R.id.app_title)).getText().toString());

    // Row 2 is the custom action, so the started intent is the ACTION_VIEW intent set up in
    // Chooser.
    shadowOf(list).performItemClick(2);
    assertEquals(Intent.ACTION_VIEW, shadowOf(chooser).getNextStartedActivity().getAction());
    // Row 3 starts the registered activity by explicit component, with the share type and the
    // subject and text extras copied from the launch intent.
    shadowOf(list).performItemClick(3);
    Intent started = shadowOf(chooser).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, started.getAction());
    assertEquals("text/plain", started.getType());
    assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.PostActivity"), started.getComponent());
    assertEquals("My card", started.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Look: http://example.org/v/1", started.getStringExtra(Intent.EXTRA_TEXT));

    // Facebook's link sharing goes to the app's own wall-post screen instead.
    shadowOf(list).performItemClick(0);
    started = shadowOf(chooser).getNextStartedActivity();
    // The extras are renamed on the way. "s" carries the "li" link, "m" carries EXTRA_TEXT and "n"
    // carries EXTRA_SUBJECT.
    assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("http://example.org/v/1", started.getStringExtra("s"));
    assertEquals("Look: http://example.org/v/1", started.getStringExtra("m"));
    assertEquals("My card", started.getStringExtra("n"));
  }
}
