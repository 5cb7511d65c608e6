/*
 * Checks YouTube sign-in when no account has been saved in preferences yet. setUp records what the
 * bound service is handed, adds two Google accounts with the service_youtube feature and tokens,
 * opens YouTubeUploadActivity for movie 7 and clicks through the first prompt. Each test therefore
 * starts with the account list showing. The tests pick an account, hand the activity an expired
 * token, or cancel, and then check the recorded uploads, the saved preference and the activity's
 * result.
 */
package com.ixneren.vc.android.common.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixneren.vc.cards.R;
import com.ixneren.vc.cards.YouTubeUploadActivity;
import com.ixneren.vc.common.UploadRequest;
import com.ixneren.vc.common.UploadService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * YouTube sign-in with no account chosen yet: the user is asked, picks one of the device's Google
 * accounts, and the upload goes to the networking service with that account's token.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeAccountActivityTest {
	/**
	 * A new application per test, so preferences, accounts and bindings start empty.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/** What the bound upload service was handed. */
	private final List<UploadRequest> uploads = new ArrayList<UploadRequest>();
	/**
	 * Kept so tests can read the activity's result and drive it through pause, stop and destroy.
	 */
	private ActivityController<YouTubeUploadActivity> controller;
	/**
	 * The first dialog, asking the user to choose an account.
	 */
	private AlertDialog prompt;
	/** The list of the device's Google accounts to choose from. */
	private AlertDialog accounts;

	@Before
	public void setUp() throws Exception {
		// Any upload the activity hands the cards app's networking service lands in uploads rather
		// than going over the network.
		UploadRecorder.bind(app, com.ixneren.vc.cards.BackgroundNetworkingService.class, uploads);
		AccountManager accountManager = AccountManager.get(app);
		for (String name : new String[] { "ann@example.com", "bob@example.com" }) {
			Account account = new Account(name, "com.google");
			// Google accounts that have YouTube
			shadowOf(accountManager).addAccount(account);
			shadowOf(accountManager).setFeatures(account, new String[] { "service_youtube" });
			accountManager.setAuthToken(account, "youtube", "token-of-" + name);
			accountManager.setAuthToken(account, "YouTubeUser", name.substring(0, 3));
		}

		// The msg extra "{}" is expected back as the request's jsonMessage.
		controller = Robolectric.buildActivity(YouTubeUploadActivity.class,
				new Intent(app, YouTubeUploadActivity.class).putExtra("mid", "7").putExtra("msg", "{}")).setup();
		// with no account chosen yet, the sign-in prompt asks to choose one
		prompt = nextDialog(null);
		assertEquals(app.getString(R.string.yt_choose_account), shadowOf(prompt).getMessage().toString());
		// The positive button opens the account list; nextDialog(prompt) skips the prompt, which
		// may still be the latest dialog.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		accounts = nextDialog(prompt);
	}

	/** Waits until a dialog other than the given one shows, and answers it. */
	private static AlertDialog nextDialog(final AlertDialog previous) throws Exception {
		// Compares by identity, so the previous dialog never counts even while it is still the
		// latest; the new one must also be showing.
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog != previous && dialog.isShowing();
			}
		});
		// Read again after the wait; this is the dialog the callable found unless yet another
		// appeared in between.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void chosenAccountsTokenGoesWithTheUpload() throws Exception {
		// an earlier sign-in, since logged out, got the tokens within the last 22 hours
		YouTubeAccountActivity.saveExpiry(PreferenceManager.getDefaultSharedPreferences(app), System.currentTimeMillis());
		// Three items: the two accounts, then an add-account item at index 2; item 1 is bob's.
		assertEquals(app.getString(R.string.yt_choose_account), shadowOf(accounts).getTitle().toString());
		assertEquals(3, accounts.getListView().getAdapter().getCount());
		assertEquals(app.getString(R.string.yt_add_account), accounts.getListView().getAdapter().getItem(2));
		// The upload is handed over asynchronously, so the test waits until the recorder holds it.
		shadowOf(accounts).clickOnItem(1);
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !uploads.isEmpty();
			}
		});

		// The request carries bob's token, the movie id and the message taken from the intent's
		// extras.
		UploadRequest request = uploads.get(0);
		assertEquals(UploadService.YOUTUBE, request.service);
		assertEquals("7", request.movieId);
		assertEquals("token-of-bob@example.com", request.ytToken);
		assertEquals("{}", request.jsonMessage);
		// The chosen account is saved, and the activity finishes with RESULT_OK.
		assertEquals("bob@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("yt_user_account", null));
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void expiredTokenIsRenewedBeforeTheUpload() throws Exception {
		// bob signed in more than 22 hours ago; the account manager has renewed his token since
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("yt_user_account", "bob@example.com").commit();
		// A saved time of 0 lies far more than 22 hours in the past, so the token is treated as
		// expired.
		YouTubeAccountActivity.saveExpiry(PreferenceManager.getDefaultSharedPreferences(app), 0);
		// The token passed in is the old one; the upload is expected to carry the account
		// manager's current token instead.
		controller.get().onAuthSuccess(new YouTubeAccount("bob@example.com", "expired-token", null));
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !uploads.isEmpty();
			}
		});
		assertEquals("token-of-bob@example.com", uploads.get(0).ytToken);
	}

	/**
	 * Cancelling the list brings the prompt back; its negative button then ends the sign-in.
	 */
	@Test
	public void cancelLeavesNothingRunning() throws Exception {
		accounts.cancel();
		AlertDialog again = nextDialog(accounts);
		assertEquals(app.getString(R.string.yt_choose_account), shadowOf(again).getMessage().toString());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs whatever the click posted to the main looper before the activity is torn down.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		// After the cancel nothing was uploaded, no service was started or left bound, and no
		// dialog still shows.
		assertTrue(uploads.isEmpty());
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The failure message names the dialog, its title and, for an alert dialog, its
			// message, so a leftover dialog can be identified.
			assertTrue(dialog + " " + shadowOf(dialog).getTitle() + " " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : ""), !dialog.isShowing());
		}
	}
}
