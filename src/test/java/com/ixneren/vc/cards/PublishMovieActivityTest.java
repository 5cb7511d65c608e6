package com.ixneren.vc.cards;

import static com.ixneren.vc.android.common.sharing.SharingFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.android.common.sharing.C2dmReceiver;
import com.ixneren.vc.android.common.sharing.SharingFixture;
import com.ixneren.vc.android.common.sharing.YouTubeAccountActivity;
import com.ixneren.vc.common.UploadService;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Publishing a movie from the editor's publish screen (request 107), through each way it offers. */
@RunWith(RobolectricTestRunner.class)
public class PublishMovieActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	File served;
	StubServer server;
	ServiceController<BackgroundNetworkingService> networking;
	String movieId;
	ActivityController<PublishMovieActivity> publish;
	SharingFixture fixture;

	@Before
	public void setUp() throws Exception {
		// The fixture and StubServer share this folder. Uploaded packages appear in it as
		// upload/1, upload/2 and so on.
		served = tmp.newFolder("server");
		fixture = new SharingFixture(served, "Mine");
		app = fixture.app;
		server = fixture.server;
		movieId = fixture.movieId;
		// Robolectric binds no service by itself: hand the upload screens the real service's binder
		networking = Robolectric.buildService(BackgroundNetworkingService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundNetworkingService.class),
				networking.get().onBind(null));
		// Pushes are delivered right after registering, so whatever registration asked for has run
		// before any test starts.
		C2dmReceiver.ensureRegistered(app);
		runStartedServices();
	}

	@After
	public void tearDown() {
		networking.destroy();
		server.stop();
	}

	/** Runs the push receiver for each start the app (or the push stand-in) asked for, as Android would. */
	void runStartedServices() {
		fixture.deliverPushes();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the publish screen as the editor does when its publish button is clicked. */
	PublishMovieActivity open() {
		// The movie is passed by id under "mid".
		publish = Robolectric.buildActivity(PublishMovieActivity.class,
				new Intent(app, PublishMovieActivity.class).putExtra("mid", movieId)).setup();
		return publish.get();
	}

	/** Clicks the share row and answers with the screen it opened, run to its start. */
	Activity clickRow(int position) {
		ListView list = publish.get().getListView();
		// getChildAt counts visible children, so position matches the row index only while the
		// list is unscrolled. The row id passed is the position.
		list.performItemClick(list.getChildAt(position), position, position);
		return next(publish.get());
	}

	Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Only explicit intents work here: an intent without a component fails on
			// getComponent.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the screen's result back to the publish screen, as Android does. */
	void returnToPublish(Activity screen) {
		// The screen's own intent stands for the request, as receiveResult pairs results with the
		// intent that started them.
		shadowOf(publish.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Waits for the upload's package at the server stand-in, whose push for it then reaches the app. */
	void uploadedAndPushed(int count, UploadService service) throws Exception {
		// count is the number of the package expected, starting at 1 for a test's first upload.
		waitFor(() -> new File(served, "upload/" + count).isFile());
		// The push for an upload may arrive only after the file does, so deliveries are repeated
		// until the movie reads UPLOAD_OK.
		waitFor(() -> {
			runStartedServices();
			return ResourceDatabase.getInstance().getMovie(movieId).getUploadState(service) == UploadState.UPLOAD_OK;
		});
	}

	/** Presses the button of the latest dialog; the dialog hands the press on through the main looper. */
	void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String rowText(int position) {
		return ((TextView) publish.get().getListView().getChildAt(position).findViewById(R.id.status_text)).getText().toString();
	}

	@Test
	public void sendsByEmail() throws Exception {
		open();
		assertEquals(app.getString(R.string.upload_to_email), rowText(0));
		ComposeMessageActivity compose = (ComposeMessageActivity) clickRow(0);
		TextView to = compose.findViewById(R.id.to);
		// This address is rejected with a dialog, and the screen stays open until an accepted one
		// is given.
		to.setText("friend@mail");
		compose.findViewById(R.id.send).performClick();
		assertEquals(app.getString(R.string.recipient_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(compose.isFinishing());
		to.setText("friend@mail.example");
		compose.findViewById(R.id.send).performClick();
		returnToPublish(compose);
		Activity attach = next(publish.get());
		assertEquals(SendAsAttachmentActivity.class, attach.getClass());
		returnToPublish(attach);
		// The publish screen's result names the attachment route as "ATTACH".
		assertEquals("ATTACH", shadowOf(publish.get()).getResultIntent().getStringExtra("action"));
		uploadedAndPushed(1, UploadService.ATTACHMENT);
	}

	@Test
	public void sendsBySms() throws Exception {
		// a phone with an SMS subscription (Robolectric has no SMS service to ask for one)
		java.lang.reflect.Field subscription = SmsManager.class.getDeclaredField("mSubId");
		subscription.setAccessible(true);
		subscription.setInt(SmsManager.getDefault(), 1);
		open();
		assertEquals(app.getString(R.string.send_as_sms), rowText(1));
		Activity compose = clickRow(1);
		TextView to = compose.findViewById(R.id.sms_to);
		to.setText("not a number!");
		compose.findViewById(R.id.send_button).performClick();
		assertEquals(app.getString(R.string.sms_recipient_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(compose.isFinishing());
		// Two comma-separated numbers. The wait below looks for the second as the last one sent,
		// trimmed of the space after the comma.
		to.setText("5551234, 5556789");
		compose.findViewById(R.id.send_button).performClick();
		returnToPublish(compose);
		Activity sms = next(publish.get());
		returnToPublish(sms);
		uploadedAndPushed(1, UploadService.SMS);
		String link = UploadService.buildUrl(UploadService.SMS, "1");
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
				&& "5556789".equals(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress().trim()));
		// The message ends with the link built from the service and upload number "1".
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().endsWith(link));
	}

	@Test
	public void uploadsToYouTube() throws Exception {
		Account account = new Account("me@mail.example", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		shadowOf(AccountManager.get(app)).setFeatures(account, new String[] { "service_youtube" });
		AccountManager.get(app).setAuthToken(account, "youtube", "token-1");
		AccountManager.get(app).setAuthToken(account, "YouTubeUser", "user-token");
		// an earlier sign-in, since logged out, got the tokens within the last 22 hours
		YouTubeAccountActivity.saveExpiry(PreferenceManager.getDefaultSharedPreferences(app), System.currentTimeMillis());
		open();
		assertEquals(app.getString(R.string.upload_to_youtube), rowText(3));
		ListView list = publish.get().getListView();
		list.performItemClick(list.getChildAt(3), 3, 3);
		// "notify me": upload without an e-mail
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		YouTubeUploadActivity upload = (YouTubeUploadActivity) next(publish.get());
		// no account chosen yet: asked to choose one, then picked from the list
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
		// Item 0 is the one account added above, which then becomes yt_user_account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> upload.isFinishing());
		returnToPublish(upload);
		assertEquals(UploadService.YOUTUBE.name(), shadowOf(publish.get()).getResultIntent().getStringExtra("service"));
		assertEquals("me@mail.example", PreferenceManager.getDefaultSharedPreferences(app).getString("yt_user_account", null));
		uploadedAndPushed(1, UploadService.YOUTUBE);
		// the ready notification opens the chooser of apps that send the link
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(OnServerVideoReadyActivity.class.getName(), opened.getComponent().getClassName());
		// a messaging app and a notes app take shared text; the chooser offers the one it is meant for
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT)
				.setType("text/plain"), Arrays.asList(sender("com.android.mms.ui.ComposeMessageActivity"), sender("org.example.notes.Note")));
		Activity readyScreen = Robolectric.buildActivity(OnServerVideoReadyActivity.class, opened).setup().get();
		FilteredActionChooser chooser = (FilteredActionChooser) next(readyScreen);
		// Of the two apps offered for text/plain, only the messaging one is listed.
		assertEquals(1, chooser.getListAdapter().getCount());
		String link = UploadService.buildUrl(UploadService.YOUTUBE, "1");
		assertEquals(link, chooser.listName);
		chooser.findViewById(R.id.watch_on_service).performClick();
		assertEquals(link, shadowOf(chooser).getNextStartedActivity().getDataString());
		// the share row now offers the link, and the links row watches it
		open();
		assertEquals(app.getString(R.string.share_link), rowText(3));
		// Row 4 holds the links; after an upload its text is not empty.
		assertTrue(((TextView) publish.get().getListView().getChildAt(4).findViewById(R.id.watch_links)).getText().length() > 0);
		// "log out of YouTube" in the gallery forgets the account
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		shadowOf(gallery).clickMenuItem(R.id.yt_logout);
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("yt_user_account", null));
	}

	static ResolveInfo sender(String activityName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.name = activityName;
		// The package is the name up to its last dot, so "org.example.notes.Note" gives
		// "org.example.notes".
		info.activityInfo.packageName = activityName.substring(0, activityName.lastIndexOf('.'));
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
		info.nonLocalizedLabel = activityName;
		return info;
	}

	/** Waits for the screen to finish, as the stand-ins answer on their own threads. */
	Activity finished(Activity screen) throws Exception {
		waitFor(() -> screen.isFinishing());
		return screen;
	}

	@Test
	public void uploadsToFacebookAndPostsTheLink() throws Exception {
		open();
		assertEquals(app.getString(R.string.upload_to_facebook), rowText(2));
		Activity upload = clickRow(2);
		// no session: sign in first
		Activity login = next(upload);
		assertEquals(FacebookLoginActivity.class, login.getClass());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		shadowOf(upload).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		returnToPublish(finished(upload));
		assertEquals(UploadService.FACEBOOK.name(), shadowOf(publish.get()).getResultIntent().getStringExtra("service"));
		uploadedAndPushed(1, UploadService.FACEBOOK);
		open();
		assertEquals(app.getString(R.string.post_on_wall), rowText(2));
		// The size is read before the click, so get(posted) is the entry this click adds.
		int posted = com.a.a.e.posts.size();
		Activity post = clickRow(2);
		assertEquals(UploadService.buildUrl(UploadService.FACEBOOK, "1"), com.a.a.e.posts.get(posted).getString("source"));
		returnToPublish(finished(post));
		assertEquals("POST", shadowOf(publish.get()).getResultIntent().getStringExtra("action"));
		// "log out of Facebook" in the gallery drops the session
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		shadowOf(gallery).clickMenuItem(R.id.facebook_logout);
		finished(next(gallery));
		// Logging out leaves the session preferences empty.
		assertTrue(app.getSharedPreferences("sso_facebook-session", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void aFailedUploadNotifiesAndIsRetried() throws Exception {
		// The server is stopped before the upload starts, so the upload fails.
		server.stop();
		open();
		Activity upload = clickRow(2);
		Activity login = next(upload);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		shadowOf(upload).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor(() -> ResourceDatabase.getInstance().getMovie(movieId).getUploadState(UploadService.FACEBOOK) == UploadState.UPLOAD_FAILED);
		open();
		assertEquals(app.getString(R.string.upload_status_error), rowText(2));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The title ends with the movie name given to SharingFixture.
		assertTrue(shadowOf(notification).getContentTitle().toString().endsWith(" Mine"));
		// the notification offers the retry, which uploads again once the server answers
		Activity readyScreen = Robolectric.buildActivity(OnServerVideoReadyActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The new server reuses the folder so upload/1 lands where uploadedAndPushed looks. The
		// field is reassigned so tearDown stops this server, and server_url is updated since the
		// new URL may differ.
		server = new StubServer(served, 0);
		server.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.getUrl()).commit();
		finished(next(readyScreen));
		uploadedAndPushed(1, UploadService.FACEBOOK);
	}
}
