/*
 * Checks a saved movie's YouTube upload from start to finish through a SharingFixture. A request
 * reaches the bound networking service, either from the upload screen or straight from its
 * uploader, and is posted to the fixture's local server. A push delivered back by the fixture then
 * settles the movie's upload state and posts a notification. One test stops the server before
 * uploading, so every post fails, and counts log lines to prove the retries. Another feeds the
 * push receiver failure messages for movies it cannot find.
 */
package com.ixneren.vc.android.common.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.android.common.service.VideoUploadHandler;
import com.ixneren.vc.cards.R;
import com.ixneren.vc.cards.YouTubeUploadActivity;
import com.ixneren.vc.common.UploadRequest;
import com.ixneren.vc.common.UploadService;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A saved movie's upload: handed by a share screen to the networking service, posted to the
 * server stand-in, and finished by the server's ready push.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest {
	/**
	 * Each test gets an empty folder for the fixture's server; the first test reads the stored
	 * upload back from upload/1 inside it.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	/**
	 * Rebuilt in setUp for every test, so movies, pushes and server state never carry over between
	 * tests.
	 */
	SharingFixture fixture;

	@Before
	public void setUp() throws Exception {
		fixture = new SharingFixture(serverFolder.getRoot());
	}

	@After
	public void tearDown() {
		// In the failure test the server was already stopped before the upload, so this is its
		// second stop.
		fixture.server.stop();
	}

	/**
	 * Every notification posted to the shadow NotificationManager so far; the tests read get(0) as
	 * the one their upload caused.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) fixture.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void uploadIsStoredAndTheReadyPushMarksTheMovieUploaded() throws Exception {
		// Registering first lets the upload's MANIFEST carry this device's registration id, which
		// is compared below.
		fixture.registerForPush();
		// the Google account the user chose for an earlier YouTube upload
		Account account = new Account("ann@example.com", "com.google");
		// The account, its two tokens and the yt_user_account preference make an account already
		// chosen, so the upload screen does not ask for one.
		AccountManager accountManager = AccountManager.get(fixture.app);
		shadowOf(accountManager).addAccount(account);
		accountManager.setAuthToken(account, "youtube", "yt-token");
		accountManager.setAuthToken(account, "YouTubeUser", "Ann");
		PreferenceManager.getDefaultSharedPreferences(fixture.app).edit().putString("yt_user_account", account.name).commit();
		// within the last 22 hours
		YouTubeAccountActivity.saveExpiry(PreferenceManager.getDefaultSharedPreferences(fixture.app), System.currentTimeMillis());
		// Set up before the activity is built, so the bind the activity makes reaches the
		// fixture's service.
		fixture.bindableService();

		// setup() takes the activity through create, start and resume; mid names the fixture's
		// movie.
		Robolectric.buildActivity(YouTubeUploadActivity.class,
				new Intent(fixture.app, YouTubeUploadActivity.class).putExtra("mid", fixture.movieId)).setup();
		// The server names the first stored upload "1"; the same value comes back later as the
		// movie's eid and the notification's svid.
		final File stored = new File(serverFolder.getRoot(), "upload/1");
		// Each poll delivers any pending pushes first, so the push that follows the stored upload
		// is handled; polling ends once the YouTube state is UPLOAD_OK.
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				fixture.deliverPushes();
				return fixture.movie().getUploadState(UploadService.YOUTUBE) == UploadState.UPLOAD_OK;
			}
		});

		// the server holds the package with its MANIFEST, which named this device for the push
		Properties manifest = new Properties();
		// The stored upload is a zip whose MANIFEST entry is a properties file and which also
		// holds a SCRIPT entry.
		ZipFile zip = new ZipFile(stored);
		manifest.load(zip.getInputStream(zip.getEntry("MANIFEST")));
		assertTrue(zip.getEntry("SCRIPT") != null);
		zip.close();
		assertEquals(fixture.movieId, manifest.getProperty("id"));
		assertEquals("YOUTUBE", manifest.getProperty("service"));
		assertEquals(com.google.android.c2dm.C2DMessaging.getRegistrationId(fixture.app), manifest.getProperty("reg_id"));

		// Once the push is handled, the movie keeps the server's upload name as its YouTube eid.
		assertEquals("1", fixture.movie().getEid(UploadService.YOUTUBE));
		Notification ready = notifications().get(0);
		// The ticker formats the service label "Youtube" into its resource string, and the text
		// puts the movie's name in front of its resource string.
		assertEquals(String.format(fixture.app.getString(R.string.video_is_ready_ticker), "Youtube"), ready.tickerText.toString());
		assertEquals(fixture.app.getString(R.string.video_is_ready_title), shadowOf(ready).getContentTitle().toString());
		assertEquals("Birthday card " + fixture.app.getString(R.string.video_is_ready_text), shadowOf(ready).getContentText().toString());
		// Tapping the notification opens the intent saved here, which names the movie and the
		// server's upload.
		Intent target = shadowOf(ready.contentIntent).getSavedIntent();
		assertEquals(fixture.movieId, target.getStringExtra("mid"));
		assertEquals("1", target.getStringExtra("svid"));
	}

	@Test
	public void failedUploadIsRetriedThreeTimesThenReportedFailed() throws Exception {
		// Read before stopping, because the counted log lines end with " to " plus this URL plus
		// "/upload".
		String url = fixture.server.getUrl();
		fixture.server.stop();
		// Taken straight from the fixture's service, so no screen is involved in this test.
		VideoUploadHandler uploader = fixture.bindableService().getVideoUploader();
		// Only the token, the movie id, the false flag and the YOUTUBE service are set; every
		// other argument is null.
		UploadRequest request = new UploadRequest(null, null, "yt-token", null, fixture.movieId, false, UploadService.YOUTUBE, null, null);
		uploader.startUpload(request);

		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fixture.movie().getUploadState(UploadService.YOUTUBE) == UploadState.UPLOAD_FAILED;
			}
		});
		// the first post and three retries, each posting the package anew
		assertEquals(4, logs("_VC_VideoUploader", " to " + url + "/upload"));
		// The failure notification's title is the resource string followed by a space and the
		// movie's name.
		Notification failed = notifications().get(0);
		assertEquals(fixture.app.getString(R.string.video_error_uploading_ticker), failed.tickerText.toString());
		assertEquals(fixture.app.getString(R.string.video_error_uploading_title) + " Birthday card", shadowOf(failed).getContentTitle().toString());

		// a later upload is retried as often
		uploader.startUpload(request);
		// ShadowLog keeps every entry of the test, so the give-up line counts twice once the
		// second upload has also failed.
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logs("_VC_VideoUploadService", "giving up, notifying the user.") == 2;
			}
		});
		// Four posts for each of the two uploads: 4 + 4 = 8.
		assertEquals(8, logs("_VC_VideoUploader", " to " + url + "/upload"));
	}

	/**
	 * Counts the entries under tag whose message ends with end; the count covers the whole test so
	 * far, e.g. 4 after the first failed upload and 8 after the second.
	 */
	private static int logs(String tag, String end) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			count += item.msg.endsWith(end) ? 1 : 0;
		}
		return count;
	}

	/**
	 * The first message carries no mid at all, the second a mid that names no movie; neither may
	 * throw or notify.
	 */
	@Test
	public void failurePushWithoutAKnownMovieIsIgnored() {
		C2dmReceiver receiver = new C2dmReceiver();
		receiver.onMessage(fixture.app, new Intent().putExtra("s", "YOUTUBE").putExtra("e", "ERR"));
		receiver.onMessage(fixture.app, new Intent().putExtra("mid", "deleted").putExtra("s", "YOUTUBE").putExtra("e", "ERR"));
		assertTrue(notifications().isEmpty());
	}
}
