/*
 * Exercises the start-up update prompt, the rate prompt and the new-template notification against
 * a StubServer that serves files written into a temporary folder. Before each test, a new server
 * is started, the server_url preference is pointed at it and the app is initialised. startTwice
 * repeats the two-call update check, using a preference key to learn when the first check has
 * finished. The catalog test builds a version-2 template package as a zip, serves it with its MD5,
 * and waits for background work before checking the notification and the seen-templates
 * preference.
 */
package com.ixneren.vc.cards;

import static com.ixneren.vc.android.common.sharing.SharingFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixneren.common.CsvUtils;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.RatioCounter;
import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.android.common.UploadMasterConnectionFactory;
import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;
import com.ixneren.vc.android.common.actor.ResourceDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the loader's finishStartup shows (update and rate prompts) and the background service's
 * notice of new templates, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsAndNoticesTest {
	/**
	 * A fresh root for each test; every file written here is what the server serves.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	StubServer server;
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void startApp() throws Exception {
		server = new StubServer(serverFolder.getRoot(), 0);
		server.start();
		// The URL is only known once the server has started, and it is stored before the app is
		// initialised.
		prefs.edit().putString("server_url", server.getUrl()).commit();
		AppStart.forget();
		AppInitializer.initialize(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void serve(String name, String content) throws Exception {
		// Files.writeString creates or truncates the file, so serving a name again replaces its
		// content.
		Files.writeString(new File(serverFolder.getRoot(), name).toPath(), content);
	}

	/**
	 * Starts twice as finishStartup does: the first start checks the server, the next shows the
	 * dialog that the check calls for, if any.
	 */
	AlertDialog startTwice(Activity activity, String latest) throws Exception {
		serve("latest.txt", latest);
		// Removing the key is needed because waitFor below treats its reappearance as the end of
		// the first check; a key left by an earlier call would end the wait at once.
		prefs.edit().remove("last_version_update").commit();
		String url = UploadMasterConnectionFactory.create(activity).buildUrl("/latest.txt");
		new UpdateNotification().show(url, activity);
		waitFor(() -> prefs.contains("last_version_update"));
		new UpdateNotification().show(url, activity);
		// Runs whatever the second call posted to the main thread, so a dialog it shows is created
		// before it is read back.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aHigherVersionOnTheServerOffersTheStorePage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No dialog is expected for "23": the test relies on 23 not being above the app's version,
		// while 24 is.
		assertNull(startTwice(activity, "23\n"));

		AlertDialog update = startTwice(activity, "24\n");
		assertEquals("Update available", shadowOf(update).getTitle().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work runs on the main looper, which must be idled before the started
		// activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.ixneren.vc.cards", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void theRateDialogShowsOnTheFourthStart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Three shows leave no dialog; only the fourth is expected to show one.
		for (int start = 1; start <= 3; start++) {
			new RateDialog().show(activity);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		new RateDialog().show(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Rate Video Cards", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aNewerCatalogUpdatesTemplatesAndAnnouncesNewOnesUntilTheGalleryShowsThem() throws Exception {
		// the bundled pack is installed; the gallery, with its birthday card, was last seen 8 days ago
		DbExtensionInstaller.installApkExtension(app, new RatioCounter());
		// 8 * 86400000 ms is 691,200,000 ms, so last_seen_time lies eight days in the past.
		prefs.edit().putString("seen_templates", "template.birthday")
				.putLong("last_seen_time", System.currentTimeMillis() - 8 * 86400000L).commit();

		// catalog 2 has the birthday card in version 2 and two new cards
		for (String image : app.getAssets().list("catalog")) {
			try (InputStream in = app.getAssets().open("catalog/" + image)) {
				Files.copy(in, new File(serverFolder.getRoot(), image).toPath());
			}
		}
		serve("catalog.version", "2");
		// template.party and template.xmas are missing from seen_templates, which makes two new
		// templates; the birthday entry only rises to version 2.
		serve("catalog.json", "{\"entries\": [{\"entryId\": \"category.greetings\", \"title\": \"Greetings\", "
				+ "\"imageUri\": \"category.greetings.png\", \"entries\": ["
				+ "{\"entryId\": \"template.birthday\", \"entryVersion\": 2, \"imageUri\": \"template.birthday.png\"},"
				+ "{\"entryId\": \"template.party\", \"entryVersion\": 1, \"imageUri\": \"template.birthday.png\"},"
				+ "{\"entryId\": \"template.xmas\", \"entryVersion\": 1, \"imageUri\": \"template.thanks.png\"}]}]}");
		File vce = serverFolder.newFile("template.birthday.vce");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(vce))) {
			zip.putNextEntry(new ZipEntry("resources.xml"));
			// The package's resources.xml declares version 2, matching the catalog entry, and the
			// four content files are copied from the bundled assets.
			zip.write("<resources><template id=\"template.birthday\" version=\"2\" name=\"Birthday\"/></resources>".getBytes());
			for (String name : new String[] { "movie", "customize", "voice.wav", "poster.png" }) {
				zip.putNextEntry(new ZipEntry("template.birthday." + name));
				try (InputStream in = app.getAssets().open("content/template.birthday." + name)) {
					in.transferTo(zip);
				}
			}
		}
		// The digest is taken after try-with-resources has closed the zip, so it covers the
		// finished file.
		serve("template.birthday.checksum", FileUtils.computeFileMd5(vce.getPath()));

		BackgroundNetworkingService service = Robolectric.buildService(BackgroundNetworkingService.class).create().get();
		service.getCatalogDownloader().scheduleDownload();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The download runs off the test thread, so the test waits for both the notification and
		// the stored birthday version 2.
		waitFor(() -> shadowOf(notifications).size() == 1
				&& ResourceDatabase.getInstance().getTemplate("template.birthday").getVersion() == 2);
		Notification notice = shadowOf(notifications).getNotification(777);
		// For example, two unseen ids (party and xmas) give "2 new video card templates".
		assertEquals("2 new video card templates", notice.tickerText.toString());

		// the notice opens the gallery, which marks what it shows as seen; the next check finds nothing new
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroundNetworkingService.class), service.onBind(null));
		Intent intent = shadowOf(notice.contentIntent).getSavedIntent();
		Robolectric.buildActivity(GalleryActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the gallery records all three catalog ids as seen.
		assertEquals(Set.of("template.birthday", "template.party", "template.xmas"),
				CsvUtils.splitToSet(prefs.getString("seen_templates", "")));
		notifications.cancelAll();
		// Every id is now in seen_templates, so a new check posts nothing after cancelAll has
		// cleared the old notice.
		NewExtensionTracker.checkNewExtensions(app);
		assertEquals(0, shadowOf(notifications).size());
		service.onDestroy();
	}
}
