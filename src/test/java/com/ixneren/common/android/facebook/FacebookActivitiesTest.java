/*
 * Tests the login, logout and wall-post activities against sessions that SessionStore keeps in the
 * "sso_facebook-session" preferences. The login screen opens a dialog, and its positive or
 * negative button decides the result. Logout finishes only after a reply handled on the main
 * looper. PostOnWallActivity is built with a FeedConfig and reads the link, name and message from
 * the "s", "n" and "m" extras. Sent posts are read back from com.a.a.e.posts, whose size is taken
 * first so only the posts made by the current test are checked.
 */
package com.ixneren.common.android.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.ixneren.vc.cards.FacebookLoginActivity;
import com.ixneren.vc.cards.FacebookLogoutActivity;
import com.ixneren.vc.cards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivitiesTest {
	/** Posts on a wall with the app's texts, as the app's own post screen does. */
	public static class PostOnWallActivity extends FeedPostActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The config supplies the app id and the texts of the error dialog, and it has to
			// reach the superclass's onCreate.
			FeedConfig feedConfig = new FeedConfig();
			feedConfig.appId = "app";
			feedConfig.errorTitleRes = R.string.post_on_wall;
			feedConfig.errorMessageRes = R.string.post_on_wall_error;
			feedConfig.errorIconRes = R.drawable.facebook_icon;
			super.onCreate(savedInstanceState, feedConfig);
		}
	}

	/**
	 * This is the preferences file SessionStore writes; the tests read its "sso_access_token" and
	 * "sso_expires_in" keys.
	 */
	private static SharedPreferences stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sso_facebook-session", Context.MODE_PRIVATE);
	}

	/** Stores a session signed in through the stand-in, as an earlier login left it. */
	private static void storeSignedInSession() {
		com.a.a.e session = new com.a.a.e("app");
		session.a("earlier-token");
		session.a(System.currentTimeMillis() + 60000L);
		// The saved session makes the preferences non-empty, so a later empty check proves they
		// were cleared.
		SessionStore.saveSession(session, RuntimeEnvironment.getApplication());
	}

	private static void clickLatestDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling after the click runs the work the click posted before the test makes its
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void loginSignsInStoresTheSessionAndFinishesOk() {
		Activity login = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);

		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNotNull(stored().getString("sso_access_token", null));
		// The expiry is compared with the current time, so it is expected to be stored as an
		// absolute time in milliseconds.
		assertTrue(stored().getLong("sso_expires_in", 0L) > System.currentTimeMillis());
	}

	@Test
	public void cancelledLoginStoresNothingAndFinishesCancelledWithTheError() {
		Activity login = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);

		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		// The error text is returned to the caller in the result intent under "login_error".
		assertEquals("Action Canceled", shadowOf(login).getResultIntent().getStringExtra("login_error"));
		assertTrue(stored().getAll().isEmpty());
	}

	@Test
	public void logoutClearsTheStoredSessionAndFinishes() throws InterruptedException {
		storeSignedInSession();
		Activity logout = Robolectric.buildActivity(FacebookLogoutActivity.class).setup().get();

		// the stand-in's runner answers on its own thread and the activity's handler takes it over
		for (int i = 0; i < 500 && !logout.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(logout.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
		assertTrue(stored().getAll().isEmpty());
	}

	private static Intent postIntent(String link, String name, String message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostOnWallActivity.class);
		Bundle extras = new Bundle();
		// The keys match the extras the share chooser passes to its post screen.
		extras.putString("s", link);
		extras.putString("n", name);
		extras.putString("m", message);
		return intent.putExtras(extras);
	}

	@Test
	public void feedPostPostsTheLinkWithItsTextsAndReportsSuccess() {
		storeSignedInSession();
		// posts is a static field that outlives each test, so the count before the post marks
		// where this test's entries start.
		int posted = com.a.a.e.posts.size();
		ActivityController<PostOnWallActivity> controller = Robolectric.buildActivity(PostOnWallActivity.class,
				postIntent("http://127.0.0.1/m/1", "My card", "Look at this")).setup();
		Activity post = controller.get();

		// With a stored session the post is made during setup and the activity finishes at once.
		assertTrue(post.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		Bundle sent = com.a.a.e.posts.get(posted);
		assertEquals("feed", sent.getString("action"));
		assertEquals("http://127.0.0.1/m/1", sent.getString("source"));
		assertEquals("My card", sent.getString("name"));
		assertEquals("Look at this", sent.getString("message"));

		// back from another screen, as after a sign-in: no second post
		controller.pause().stop().restart();
		// Stopping and restarting must not post again, so the count grows by exactly one.
		assertEquals(posted + 1, com.a.a.e.posts.size());
	}

	@Test
	public void feedPostWithoutASessionSignsInFirstAndAnErrorShowsTheDialog() {
		int posted = com.a.a.e.posts.size();
		// With no stored session the screen asks for sign-in first; this dialog's positive button
		// signs in.
		Activity post = Robolectric.buildActivity(PostOnWallActivity.class,
				postIntent(null, "My card", null)).setup().get();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);

		// signed in and stored, but the stand-in refuses a post with neither link nor message
		assertNotNull(stored().getString("sso_access_token", null));
		assertEquals(posted, com.a.a.e.posts.size());
		// The error dialog prefixes the configured message with "Error : ", and the activity
		// finishes as cancelled.
		assertEquals("Error : " + post.getString(R.string.post_on_wall_error), latestDialogMessage());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(post).getResultCode());
	}
}
