/*
 * Tests the gallery's feedback, birthday reminder and debug menu items, and the loader's handling
 * of an update, against one StubServer shared by the whole class. The server and its folder are
 * made in the first @Before, kept in static fields, and stopped and deleted in @AfterClass. Each
 * test clears AppStart's state, points the server_url preference at the server, and creates a
 * BackgroundNetworkingService that Robolectric hands to any bindService call. The helpers open a
 * menu item's screen on a fresh gallery, click a view and run the looper for a second, and send a
 * feedback message and wait until the server has written it to its rlog folder.
 */
package com.ixneren.vc.cards;

import static com.ixneren.vc.android.common.sharing.SharingFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixneren.common.FileUtils;
import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.actor.ResourceDatabase;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The gallery's menu: feedback, birthday reminders and the debug catalog, against the server
 * stand-in. The remote logger keeps the server of the first start, so all tests share one.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryMenuTest {
	/**
	 * Static so the server outlives each test; it is null only before the first test.
	 */
	static File serverFolder;
	static StubServer server;
	SharedPreferences prefs;
	BackgroundNetworkingService service;

	@Before
	public void openApp() throws Exception {
		if (server == null) {
			serverFolder = Files.createTempDirectory("h18").toFile();
			// The served folder holds latest.txt with the text "23".
			Files.writeString(new File(serverFolder, "latest.txt").toPath(), "23");
			server = new StubServer(serverFolder, 0);
			server.start();
		}
		// Before each test, AppStart's state is cleared and the server url is written again.
		AppStart.forget();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("server_url", server.getUrl()).commit();
		// The service is created directly and registered, so a bind to BackgroundNetworkingService
		// gets this instance's binder.
		service = Robolectric.buildService(BackgroundNetworkingService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BackgroundNetworkingService.class), service.onBind(null));
	}

	@After
	public void stopService() {
		// Each test's service is destroyed; the next @Before creates a new one.
		service.onDestroy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// The server is stopped before its folder is deleted.
		FileUtils.deleteRecursively(serverFolder);
	}

	/** Picks the gallery's menu item and opens the screen it starts. */
	static <T extends Activity> ActivityController<T> open(int menuItem, Class<T> type) {
		// A new gallery on each call, so no earlier started intent is left in its queue.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		shadowOf(gallery).clickMenuItem(menuItem);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * IOException is turned into an AssertionError, so the helper can be used inside waitFor's
	 * lambda.
	 */
	static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs main-looper tasks due within the next second, including delayed ones the click
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Sends a message from the bug or idea form and returns what the server received. */
	String send(int choice, String message, boolean withDetails) throws Exception {
		Activity feedback = open(Menu.FIRST, FeedbackActivity.class).get();
		click(feedback, choice);
		// Just after a choice, with no message typed, the send button is off.
		assertFalse(feedback.findViewById(R.id.feedback_send).isEnabled());
		((EditText) feedback.findViewById(R.id.feedback_message)).setText(message);
		((CheckBox) feedback.findViewById(R.id.feedback_include_email)).setChecked(withDetails);
		click(feedback, R.id.feedback_send);
		File rlog = new File(serverFolder, "rlog");
		String[] received = new String[1];
		waitFor(() -> {
			// A missing rlog folder counts as empty, so polling goes on until the server writes
			// one.
			for (File file : rlog.isDirectory() ? rlog.listFiles() : new File[0]) {
				String body = URLDecoder.decode(read(file), StandardCharsets.UTF_8);
				// The first matching file sets the body, and any later matching file replaces it.
				if (body.contains(message)) {
					received[0] = body;
				}
			}
			return received[0] != null;
		});
		return received[0];
	}

	@Test
	public void feedbackLeadsToTheRatePageOrSendsTheMessage() throws Exception {
		Activity feedback = open(Menu.FIRST, FeedbackActivity.class).get();
		click(feedback, R.id.feedback_love);
		click(feedback, R.id.feedback_rate);
		// Love, then rate, opens the app's market page.
		assertEquals("market://details?id=com.ixneren.vc.cards", shadowOf(feedback).getNextStartedActivity().getDataString());

		// The prefix expected after the message when the details box is ticked.
		String details = "com.ixneren.vc.cards:23 23 Device:";
		String bug = send(R.id.feedback_bug, "The card freezes", true);
		assertTrue(bug, bug.startsWith("r=#v2,BUG,com.ixneren.vc.cards,23\nThe card freezes\n" + details));
		String idea = send(R.id.feedback_idea, "More cats", false);
		// Unticked, the line after the message is the text "null".
		assertTrue(idea, idea.startsWith("r=#v2,IDEA,com.ixneren.vc.cards,23\nMore cats\nnull\n"));
	}

	@Test
	public void birthdayChoicesAreKeptUntilAnUpdateFromVersion22() throws Exception {
		// Taken before the clicks, so the 5000 ms tolerance below covers the time they take;
		// 86400000 ms is 24 hours.
		long now = System.currentTimeMillis();
		ActivityController<RegisterBirthdayRemindersActivity> reminders = open(Menu.FIRST + 1, RegisterBirthdayRemindersActivity.class);
		click(reminders.get(), R.id.yes);
		assertEquals("market://details?id=com.ixneren.birthdayreminder", shadowOf(reminders.get()).getNextStartedActivity().getDataString());
		click(reminders.get(), R.id.later);
		assertTrue(reminders.get().isFinishing());
		// The stored time is read only after the finishing screen is paused.
		reminders.pause();
		assertEquals(now + 86400000L, prefs.getLong("time_birthday_rem", 0), 5000);

		reminders = open(Menu.FIRST + 1, RegisterBirthdayRemindersActivity.class);
		click(reminders.get(), R.id.no);
		assertTrue(reminders.get().isFinishing());
		reminders.pause();
		// No stores -1 in place of a time.
		assertEquals(-1L, prefs.getLong("time_birthday_rem", 0));

		// the loader of an app updated from version 22 clears the choice
		prefs.edit().putInt("stored_version_code", 22).commit();
		LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
		// Waits until the loader finishes and has recorded an update time; only then are the
		// version checks meaningful.
		waitFor(() -> loader.isFinishing() && prefs.getLong("last_version_update", 0) != 0);
		assertFalse(prefs.contains("time_birthday_rem"));
		assertEquals(23, prefs.getInt("stored_version_code", 0));
	}

	@Test
	public void theDebugMenuInstallsThePacksOfTheDebugFolder() throws Exception {
		File sdcard = new File("/mnt/sdcard");
		// Records whether /mnt/sdcard existed before, so cleanup removes only what this test made.
		boolean made = !sdcard.exists();
		File content = new File(sdcard, "debug/content");
		// mkdirs returns false if the folder already exists, so leftover debug content fails the
		// test here.
		assertTrue(content.mkdirs());
		try {
			// One background whose uri names the png copied next to it.
			Files.writeString(new File(content, "resources.xml").toPath(), "<resources><background id=\"background.debug\""
					+ " version=\"1\" pr=\"r\" uri=\"background.debug.png\" aspect-ratio=\"4:3\" base=\"0.9\"/></resources>");
			try (InputStream png = RuntimeEnvironment.getApplication().getAssets().open("content/background.park.png")) {
				Files.copy(png, new File(content, "background.debug.png").toPath());
			}
			try (InputStream catalog = RuntimeEnvironment.getApplication().getAssets().open("catalog.json")) {
				Files.copy(catalog, new File(sdcard, "debug/catalog.json").toPath());
			}
			// Version 7, read back from the catalog after install.
			Files.writeString(new File(sdcard, "debug/catalog.version").toPath(), "7");

			GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
			RoboMenu menu = new RoboMenu(gallery);
			gallery.onCreateOptionsMenu(menu);
			// The debug item is offered because the debug content folder now exists.
			assertNotNull(menu.findItem(R.id.install_debug_extensions));
			shadowOf(gallery).clickMenuItem(R.id.install_debug_extensions);
			// Waits for the "Done." toast before checking the installed background and catalog
			// version.
			waitFor(() -> "Done.".equals(ShadowToast.getTextOfLatestToast()));
			assertNotNull(ResourceDatabase.getInstance().getBackground("background.debug"));
			assertEquals(7, new CatalogReader(gallery).getVersion());
		} finally {
			// Deletes the whole sdcard folder only if this test made it, otherwise only its debug
			// folder.
			FileUtils.deleteRecursively(made ? sdcard : new File(sdcard, "debug"));
		}
	}
}
