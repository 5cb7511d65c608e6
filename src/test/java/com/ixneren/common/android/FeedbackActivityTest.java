/*
 * Drives the feedback activity under Robolectric through four flows. Picking bug or idea opens a
 * message form whose send button tracks whether the message is empty, and the chosen form and its
 * fields survive a recreation. Sending posts the message through the remote logger to a stub
 * server, and the love choice leads either to a store link or to closing. Helpers click a view and
 * advance the main looper, or read a text view. A third helper runs one full send and returns the
 * lines the stub server stored as a numbered file under rlog.
 */
package com.ixneren.common.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.cards.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    // Advancing the main looper a simulated second lets the delayed work a click posts, such as
    // the form sliding in, run before the caller checks the views.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void bugAndIdeaShowTheFormWithTheirTextsAndSendWaitsForAMessage() {
    // Each row holds the button to click, the expected title string and the expected prompt above
    // the message box.
    int[][] choices = {
        {R.id.feedback_bug, R.string.feedback_bug, R.string.what_is_wrong},
        {R.id.feedback_idea, R.string.feedback_idea, R.string.what_is_your_idea}};
    for (int[] choice : choices) {
      // A fresh activity for each choice, so state left by the first choice cannot affect the
      // second.
      Activity activity = Robolectric.buildActivity(com.ixneren.vc.cards.FeedbackActivity.class).setup().get();
      assertEquals("Feedback", text(activity, R.id.titlebar_title));

      click(activity, choice[0]);
      assertEquals(activity.getString(choice[1]), text(activity, R.id.titlebar_title));
      assertEquals(activity.getString(choice[2]), text(activity, R.id.feedback_message_title));
      assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_section_msg).getVisibility());
      assertEquals(View.GONE, activity.findViewById(R.id.feedback_love).getVisibility());

      View send = activity.findViewById(R.id.feedback_send);
      assertFalse(send.isEnabled());
      EditText message = activity.findViewById(R.id.feedback_message);
      // The send button follows the message text: enabled once it has a character, disabled again
      // when it is cleared.
      message.setText("x");
      assertTrue(send.isEnabled());
      message.setText("");
      assertFalse(send.isEnabled());
    }
  }

  @Test
  public void theFormSurvivesARestart() {
    ActivityController<com.ixneren.vc.cards.FeedbackActivity> controller = Robolectric.buildActivity(com.ixneren.vc.cards.FeedbackActivity.class).setup();
    click(controller.get(), R.id.feedback_idea);
    ((EditText) controller.get().findViewById(R.id.feedback_message)).setText("More cards");
    ((CheckBox) controller.get().findViewById(R.id.feedback_include_email)).setChecked(false);

    // recreate() tears the activity down and builds it again with its saved state, as a
    // configuration change does.
    Activity activity = controller.recreate().get();
    assertEquals("Suggest an idea", text(activity, R.id.titlebar_title));
    assertEquals("More cards", text(activity, R.id.feedback_message));
    assertFalse(((CheckBox) activity.findViewById(R.id.feedback_include_email)).isChecked());
    assertTrue(activity.findViewById(R.id.feedback_send).isEnabled());

    // A restart while the form still slides in opens the form too.
    controller = Robolectric.buildActivity(com.ixneren.vc.cards.FeedbackActivity.class).setup();
    // Using performClick without idling the looper leaves the slide-in unfinished when the
    // recreation happens.
    controller.get().findViewById(R.id.feedback_bug).performClick();
    activity = controller.recreate().get();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_section_msg).getVisibility());
  }

  /** Sends one message and returns the lines the server received. */
  String[] send(StubServer server, String message, boolean includeDetails, int n) throws Exception {
    Activity activity = Robolectric.buildActivity(com.ixneren.vc.cards.FeedbackActivity.class).setup().get();
    click(activity, R.id.feedback_bug);
    ((EditText) activity.findViewById(R.id.feedback_message)).setText(message);
    CheckBox details = activity.findViewById(R.id.feedback_include_email);
    // The checkbox label is built from include_my_email with the app description filled in, and
    // the box starts ticked.
    assertEquals(activity.getString(R.string.include_my_email, AppInfo.describe(activity)), details.getText().toString());
    assertTrue(details.isChecked());
    details.setChecked(includeDetails);
    click(activity, R.id.feedback_send);
    // A successful send closes the activity and shows a thank-you toast.
    assertTrue(activity.isFinishing());
    assertEquals("Thank you, your feedback was sent.", ShadowToast.getTextOfLatestToast());

    File received = new File(tmp.getRoot(), "rlog/" + n);
    // The post is made off the test thread, so this polls up to 100 times at 50 ms (about 5
    // seconds) and stops as soon as the file has content.
    for (int i = 0; i < 100 && received.length() == 0; i++) {
      Thread.sleep(50);
    }
    String body = new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8);
    assertTrue(body, body.startsWith("r="));
    // Drops the "r=" prefix and then URL-decodes. The lines are the header, then the message, then
    // the details.
    return URLDecoder.decode(body.substring(2), StandardCharsets.UTF_8).split("\n");
  }

  @Test
  public void aMessageGoesToTheServerWithOrWithoutTheDetails() throws Exception {
    StubServer server = new StubServer(tmp.getRoot(), 0);
    server.start();
    // The logger keeps the URL of its first initialize, so this test gives it a fresh one and puts
    // the old one back after.
    RemoteLogger logger = RemoteLogger.instance;
    // getDeclaredConstructor with setAccessible reaches the private constructor to build a new
    // logger instance.
    Constructor<RemoteLogger> fresh = RemoteLogger.class.getDeclaredConstructor();
    fresh.setAccessible(true);
    RemoteLogger.instance = fresh.newInstance();
    try {
      RemoteLogger.initialize(RuntimeEnvironment.getApplication(), server.getUrl() + "/rlog");
      // The activity is only built, not set up, because it serves just as the context for
      // describe.
      String details = AppInfo.describe(Robolectric.buildActivity(com.ixneren.vc.cards.FeedbackActivity.class).get()).trim();

      String[] lines = send(server, "The card freezes", true, 1);
      // The header starts with a version tag, the feedback type and the package name.
      assertTrue(lines[0], lines[0].startsWith("#v2,BUG,com.ixneren.vc.cards,"));
      assertEquals("The card freezes", lines[1]);
      // With details included, the third line is the first line of the app description.
      assertEquals(details.split("\n")[0], lines[2]);

      lines = send(server, "Again", false, 2);
      assertEquals("Again", lines[1]);
      // Without details, the third line is the literal text "null".
      assertEquals("null", lines[2]);
    } finally {
      // Putting the saved singleton back keeps later tests on the logger and URL they started
      // with.
      RemoteLogger.instance = logger;
      server.stop();
    }
  }

  @Test
  public void loveLeadsToRating() {
    Activity activity = Robolectric.buildActivity(com.ixneren.vc.cards.FeedbackActivity.class).setup().get();
    click(activity, R.id.feedback_love);
    assertEquals("I love this app!", text(activity, R.id.titlebar_title));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_section_love).getVisibility());

    click(activity, R.id.feedback_rate);
    // The rate button starts a view intent on the store link for this package.
    Intent rate = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, rate.getAction());
    assertEquals("market://details?id=com.ixneren.vc.cards", rate.getDataString());

    // The later button just closes the activity.
    click(activity, R.id.feedback_later);
    assertTrue(activity.isFinishing());
  }
}
