/*
 * Tests the Facebook upload screen: with a stored session it hands the upload on at once, and
 * without one it opens the login screen and acts on its result. setUp fills in the static
 * resources and config that screen reads and binds a recorder that collects each UploadRequest
 * into uploads. signIn answers the login dialog with the given button and passes the login result
 * back to the auth screen, and assertHandedOnWithToken checks the service start, the single
 * request and the finished screen.
 */
package com.ixneren.vc.android.common.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixneren.common.android.facebook.SessionStore;
import com.ixneren.vc.android.common.service.BackgroundNetworkingService;
import com.ixneren.vc.cards.FacebookLoginActivity;
import com.ixneren.vc.cards.R;
import com.ixneren.vc.common.FacebookConfig;
import com.ixneren.vc.common.UploadRequest;
import com.ixneren.vc.common.UploadService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookAuthActivityTest {
	private Application app;
	/** What the bound upload service was handed. */
	private final List<UploadRequest> uploads = new ArrayList<UploadRequest>();

	@Before
	public void setUp() {
		// setUp fills in the static fields before any activity is built, since the screens read
		// them when they run.
		app = RuntimeEnvironment.getApplication();
		// what the app's Facebook upload screen sets before it opens
		UploadResources.uploadingMessageResId = R.string.upload_progress;
		UploadResources.serviceClass = BackgroundNetworkingService.class;
		AppConfig.facebookErrorTitle = R.drawable.facebook_icon;
		AppConfig.facebookAppInfo = FacebookConfig.getInstance();
		UploadRecorder.bind(app, BackgroundNetworkingService.class, uploads);
	}

	private ActivityController<FacebookAuthActivity> upload() {
		// The activity is only created, not started or resumed, and is always given the movie id
		// movie-1.
		return Robolectric.buildActivity(FacebookAuthActivity.class,
				new Intent(app, FacebookAuthActivity.class).putExtra("mid", "movie-1")).create();
	}

	private void assertHandedOnWithToken(Activity auth, String token) {
		// Runs the work posted to the main looper before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BackgroundNetworkingService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Exactly one request, carrying the given token, movie id and the Facebook service.
		assertEquals(1, uploads.size());
		assertEquals(token, uploads.get(0).fbToken);
		assertEquals("movie-1", uploads.get(0).movieId);
		assertEquals(UploadService.FACEBOOK, uploads.get(0).service);
		// The auth screen ends itself with RESULT_OK once the upload is handed on.
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
	}

	@Test
	public void storedSessionIsRestoredAndTheUploadHandedOn() {
		com.a.a.e session = new com.a.a.e("app");
		session.a("earlier-token");
		session.a(System.currentTimeMillis() + 60000L);
		// Saving the session before the screen is created is what lets the screen find it.
		SessionStore.saveSession(session, app);

		assertHandedOnWithToken(upload().get(), "earlier-token");
	}

	/** Starts the sign-in the auth screen asks for, answers its dialog and hands its result back. */
	private Activity signIn(Activity auth, int button) {
		// The auth screen must have opened the login screen for a result.
		ShadowActivity.IntentForResult asked = shadowOf(auth).getNextStartedActivityForResult();
		assertEquals(FacebookLoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(FacebookLoginActivity.class, asked.intent).setup().get();
		// The latest dialog is the login screen's; the button chosen decides whether sign-in goes
		// ahead or is cancelled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The login screen's result code and intent are handed back to the auth screen by hand.
		shadowOf(auth).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return login;
	}

	@Test
	public void withoutSessionItAsksForSignInAndUploadsWithTheNewToken() {
		Activity auth = upload().get();
		signIn(auth, AlertDialog.BUTTON_POSITIVE);

		// The token is read from the session preferences the sign-in wrote, so the test need not
		// know its value.
		String token = app.getSharedPreferences("sso_facebook-session", Context.MODE_PRIVATE)
				.getString("sso_access_token", null);
		assertHandedOnWithToken(auth, token);
	}

	@Test
	public void cancelledSignInShowsTheErrorAndStoresNothing() {
		Activity auth = upload().get();
		signIn(auth, AlertDialog.BUTTON_NEGATIVE);

		// A cancelled sign-in leaves this error message on the latest dialog.
		assertEquals("Error : Action Canceled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Nothing is written to the session preferences, and no upload is handed on.
		assertTrue(app.getSharedPreferences("sso_facebook-session", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(uploads.isEmpty());
	}
}
