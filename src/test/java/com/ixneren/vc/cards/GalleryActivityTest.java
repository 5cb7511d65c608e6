/*
 * Robolectric tests of the gallery screen, each run against its own StubServer serving a temporary
 * folder. Before each test the server starts and the app is launched and taken to the gallery
 * through AppStartTest's helpers; after each test the server stops. The tests cover three things:
 * a catalog refresh that loads a newer catalog, a tap on the cover view that opens a template's
 * details, and the options menu items, each starting its screen or clearing a preference.
 */
package com.ixneren.vc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixneren.stub.server.StubServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

// NATIVE: the details screen decodes its picture from a file URI, which needs real graphics
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	/**
	 * A new folder for each test, deleted after it; the server serves the files placed here.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	StubServer server;
	GalleryActivity gallery;

	@Before
	public void startApp() throws Exception {
		// The server is started before the app is launched and opened on the gallery.
		server = AppStartTest.startServer(serverFolder.getRoot());
		gallery = AppStartTest.openGallery(AppStartTest.launch());
	}

	@After
	public void stopServer() {
		AppStartTest.stop(server);
	}

	@Test
	public void refreshShowsTheTemplatesOfANewerCatalog() throws Exception {
		// the stand-in serves version 2 of the bundled catalog, where a party card replaces the thanks card
		for (String name : RuntimeEnvironment.getApplication().getAssets().list("catalog")) {
			// Every file of the bundled catalog asset folder is copied into the served folder, so
			// the newer catalog has the same files beside it.
			try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("catalog/" + name)) {
				Files.copy(in, new File(serverFolder.getRoot(), name).toPath());
			}
		}
		String catalog;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("catalog.json")) {
			catalog = new String(in.readAllBytes(), "UTF-8");
		}
		// The replacement matches only this exact text, one space after the colon; if the asset
		// were formatted otherwise nothing would change and the wait below would time out.
		Files.writeString(new File(serverFolder.getRoot(), "catalog.json").toPath(),
				catalog.replace("\"entryId\": \"template.thanks\"", "\"entryId\": \"template.party\""));
		Files.writeString(new File(serverFolder.getRoot(), "catalog.version").toPath(), "2");

		shadowOf(gallery).clickMenuItem(R.id.refresh_catalog);
		// Waits up to 20 seconds: each pass idles the main looper so posted results reach the
		// gallery, then sleeps 20 ms to let background work go on.
		long deadline = System.currentTimeMillis() + 20000;
		while (!AppStartTest.shownTemplates(gallery).contains("template.party")) {
			assertTrue("the gallery did not reload", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The whole list, in order, shows that the party card took the thanks card's place.
		assertEquals("[template.birthday, template.party]", AppStartTest.shownTemplates(gallery));
	}

	/** Draws a frame of the view 250 ms from now, when a 200 ms animation begun before has ended. */
	private static void drawLater(View view) throws InterruptedException {
		Thread.sleep(250);
		// Draws into an off-screen bitmap the size of the view; Bitmap.createBitmap throws if the
		// view has not been laid out to a non-zero size.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTemplatesClickOpensItsDetails() throws Exception {
		View cover = gallery.findViewById(R.id.gallery_view);
		drawLater(cover);
		// The first draw alone must not start any screen.
		assertNull("nothing opens before a click", shadowOf(gallery).getNextStartedActivity());

		long now = SystemClock.uptimeMillis();
		// A tap at the view's centre: down, then up at the same point 80 ms later, with no meta
		// keys.
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cover.getWidth() / 2f, cover.getHeight() / 2f, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, cover.getWidth() / 2f, cover.getHeight() / 2f, 0));
		// The click is only handled once the view is drawn again and the looper idled.
		drawLater(cover);
		Intent details = shadowOf(gallery).getNextStartedActivity();
		assertEquals(TemplateDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("template.birthday", details.getStringExtra("tid"));
		// The details screen is built from the very intent the gallery started, so its "tid" extra
		// is what it loads.
		TemplateDetailsActivity screen = Robolectric.buildActivity(TemplateDetailsActivity.class, details).setup().get();
		assertEquals("Birthday", ((TextView) screen.findViewById(R.id.template_title)).getText().toString());
	}

	@Test
	public void eachMenuItemDoesWhatItsCodeDoes() throws Exception {
		RoboMenu menu = new RoboMenu(gallery);
		gallery.onCreateOptionsMenu(menu);
		Class<?>[] screens = { FacebookLoginActivity.class, FacebookLogoutActivity.class,
				RegisterBirthdayRemindersActivity.class, FeedbackActivity.class };
		// Parallel to screens: index i pairs a menu item with the screen it must start; Menu.FIRST
		// and Menu.FIRST + 1 are ids given in code, not resource ids.
		int[] items = { R.id.fb_connect, R.id.facebook_logout, Menu.FIRST + 1, Menu.FIRST };
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem returns whether the gallery handled the item.
			assertTrue(shadowOf(gallery).clickMenuItem(menu.findItem(items[i]).getItemId()));
			Intent started = shadowOf(gallery).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Setting up each started screen checks that it opens with the intent it was given.
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
		}

		// commit writes synchronously, so the name is stored before the logout item is clicked.
		PreferenceManager.getDefaultSharedPreferences(gallery).edit().putString("yt_username", "someone").commit();
		shadowOf(gallery).clickMenuItem(menu.findItem(R.id.yt_logout).getItemId());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(gallery).contains("yt_username"));
		// the refresh item is refreshShowsTheTemplatesOfANewerCatalog's; the debug item, offered only
		// where /mnt/sdcard/debug/content exists, is GalleryMenuTest's
		assertNotNull(menu.findItem(R.id.refresh_catalog));
	}
}
