/*
 * Checks when a rate prompt appears and how each of its three buttons changes later launches. Each
 * simulated launch first counts itself, then builds and shows a dialog only when one is due. The
 * tests step through launches and press buttons. One also moves the stored last-prompt time back
 * in default shared preferences to reach the next due point.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.b.a.f;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
  Activity activity;
  RatePrompt prompt;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The app's tracker, as the app's start installs it.
    AnalyticsFactory.setAnalytics(new com.ixneren.vc.android.common.AnalyticsTracker());
    // Emptied for each test, so index 0 holds the event this test caused.
    f.events.clear();
    RateDialogResources resources = new RateDialogResources();
    // Platform string ids fill the five dialog texts, since the tests check behaviour and not
    // wording.
    resources.titleResId = android.R.string.dialog_alert_title;
    resources.messageResId = android.R.string.untitled;
    resources.positiveResId = android.R.string.ok;
    resources.neutralResId = android.R.string.untitled;
    resources.negativeResId = android.R.string.cancel;
    // The empty braces make an anonymous subclass that overrides nothing.
    prompt = new RatePrompt(resources) {
    };
  }

  /** A launch as the app's start makes it: count it, then show the dialog if one is due. */
  AlertDialog launch() {
    prompt.countLaunch(activity);
    AlertDialog dialog = prompt.buildRateDialog(activity);
    if (dialog != null) {
      dialog.show();
    }
    return dialog;
  }

  void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // idle() runs the handlers the click posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void showsOnTheFourthLaunchThenAfterThreeMoreAndADay() {
    // Launches one to three show nothing; the fourth shows the dialog.
    for (int i = 0; i < 3; i++) {
      assertNull(launch());
    }
    // The neutral button records a shown event and starts a new wait instead of ending the prompt.
    click(launch(), AlertDialog.BUTTON_NEUTRAL);
    assertEquals("RateDialogShown", f.events.get(0));

    for (int i = 0; i < 3; i++) {
      assertNull(launch());
    }
    // Three more launches alone are not enough. Moving the stored time back 25 hours (90,000,000
    // ms), past a full day, makes a dialog due again.
    long shown = PreferenceManager.getDefaultSharedPreferences(activity).getLong("rate_time_last_prompt", 0);
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putLong("rate_time_last_prompt", shown - 25 * 60 * 60 * 1000L).commit();
    assertNotNull(prompt.buildRateDialog(activity));
  }

  @Test
  public void declineIsRememberedForGood() {
    for (int i = 0; i < 3; i++) {
      launch();
    }
    click(launch(), AlertDialog.BUTTON_NEGATIVE);
    // Eight more launches after declining, and none brings the dialog back.
    for (int i = 0; i < 8; i++) {
      assertNull(launch());
    }
  }

  @Test
  public void rateOpensTheStoreAndIsRememberedForGood() {
    for (int i = 0; i < 3; i++) {
      launch();
    }
    click(launch(), AlertDialog.BUTTON_POSITIVE);
    // The positive button opens the store's details link for this package.
    assertEquals("market://details?id=com.ixneren.vc.cards",
        shadowOf(activity).getNextStartedActivity().getData().toString());
    for (int i = 0; i < 8; i++) {
      assertNull(launch());
    }
  }

  @Test
  public void rateWithoutAStoreAppIsRememberedToo() {
    // checkActivities(true) makes startActivity fail when no activity matches the intent, as on a
    // device with no store app.
    shadowOf(activity.getApplication()).checkActivities(true);
    for (int i = 0; i < 3; i++) {
      launch();
    }
    click(launch(), AlertDialog.BUTTON_POSITIVE);
    assertNull(launch());
  }
}
