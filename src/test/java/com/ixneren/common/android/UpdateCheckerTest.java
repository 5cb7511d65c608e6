/*
 * Runs UpdateChecker against a StubServer that serves files from a temporary folder. publish
 * writes a version code to the served file. The show helper starts the check, joins the background
 * VersionCheckThread, drains the main looper and returns the latest alert dialog, or null if none
 * was shown. The tests cover a newer version, declining the update, having no store app, an equal
 * version and an unreachable server.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.b.a.f;
import com.ixneren.stub.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  StubServer server;
  Activity activity;
  UpdateDialogResources info;
  UpdateChecker checker;

  @Before
  public void setUp() throws IOException {
    // Port 0 lets the server pick a free port, which getUrl then reports.
    server = new StubServer(tmp.getRoot(), 0);
    server.start();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The app's tracker, as the app's start installs it.
    AnalyticsFactory.setAnalytics(new com.ixneren.vc.android.common.AnalyticsTracker());
    // f.events is cleared so that index 0, read later, comes from the current test.
    f.events.clear();
    // As the app's UpdateNotification fills it; R is not yet in the build, so by name.
    info = new UpdateDialogResources();
    // getIdentifier returns 0 when no resource of that name exists, and the later getString would
    // then fail.
    info.iconResId = activity.getResources().getIdentifier("notification_icon", "drawable", activity.getPackageName());
    info.titleResId = activity.getResources().getIdentifier("update_available", "string", activity.getPackageName());
    info.messageResId = activity.getResources().getIdentifier("update_message", "string", activity.getPackageName());
    checker = new UpdateChecker(info) {
    };
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Runs show as the app's start does and waits for its check and the posted dialog. */
  AlertDialog show(String url) throws InterruptedException {
    checker.show(url, activity);
    // The check runs on its own thread and posts the dialog afterwards, so every such thread is
    // joined before the main looper is drained.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof VersionCheckThread) {
        thread.join();
      }
    }
    // Idling runs whatever the check posted. If nothing was posted, getLatestAlertDialog stays
    // null, which the "none" tests rely on.
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  void publish(int versionCode) throws IOException {
    // The file holds the code followed by a newline. Publishing the installed code + 1, for
    // example 3 when the installed code is 2, counts as newer.
    Files.writeString(new File(tmp.getRoot(), "latest.txt").toPath(), versionCode + "\n");
  }

  @Test
  public void higherVersionShowsTheDialogUntilAnswered() throws Exception {
    publish(AppInfo.getVersionCode(activity) + 1);
    AlertDialog dialog = show(server.getUrl() + "/latest.txt");
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(info.messageResId), shadowOf(dialog).getMessage());
    assertEquals("UpdateDialogShown", f.events.get(0));

    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Resetting clears the remembered dialog, so a null from the second show proves that no new
    // dialog appeared after the user declined.
    ShadowAlertDialog.reset();
    assertNull(show(server.getUrl() + "/latest.txt"));
  }

  @Test
  public void updateWithoutAStoreAppClosesTheDialog() throws Exception {
    // With activity checking on, starting an intent that nothing resolves throws, as on a device
    // without a store app. The dialog is still expected to close.
    shadowOf(activity.getApplication()).checkActivities(true);
    publish(AppInfo.getVersionCode(activity) + 1);
    AlertDialog dialog = show(server.getUrl() + "/latest.txt");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void sameVersionShowsNone() throws Exception {
    publish(AppInfo.getVersionCode(activity));
    assertNull(show(server.getUrl() + "/latest.txt"));
  }

  @Test
  public void serverDownShowsNone() throws Exception {
    String url = server.getUrl() + "/latest.txt";
    // Stopping the server before show makes the request fail, and the check must then show no
    // dialog.
    server.stop();
    assertNull(show(url));
  }
}
