package com.ixneren.vc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.ixneren.common.android.CoverFlowView;
import com.ixneren.common.android.CoverItem;
import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
 * The app's start under Robolectric: LoaderActivity launched as the launcher does, against the
 * server stand-in on 127.0.0.1, until the gallery shows its templates.
 * Run: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * A new folder for each test, so each server serves only the latest.txt written for that test.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	StubServer server;
	/**
	 * Static because the static helpers share it; stop() clears it after onDestroy, so a later
	 * test never destroys the same service twice.
	 */
	static BackgroundNetworkingService service;

	@Before
	public void startServer() throws Exception {
		server = startServer(serverFolder.getRoot());
	}

	@After
	public void stopServer() {
		stop(server);
	}

	/** Stops the stand-in and the networking service that the last opened gallery bound. */
	static void stop(StubServer server) {
		server.stop();
		if (service != null) {
			service.onDestroy();
			service = null;
		}
	}

	/**
	 * Serves the folder, whose latest.txt names version 24, and makes it the app's server. Robolectric
	 * keeps static fields from test to test but gives each test new app folders, so the storage root
	 * and resource database that a process sets up once are dropped first, as in a new process.
	 */
	static StubServer startServer(File folder) throws Exception {
		// The fields are found by name: renaming StoragePaths.dbRoot or ResourceDatabase.instance
		// makes getDeclaredField throw and every test using this fail.
		for (Class<?> type : new Class<?>[] { StoragePaths.class, ResourceDatabase.class }) {
			Field once = type.getDeclaredField(type == StoragePaths.class ? "dbRoot" : "instance");
			once.setAccessible(true);
			once.set(null, null);
		}
		Files.writeString(new File(folder, "latest.txt").toPath(), "24\n");
		StubServer server = new StubServer(folder, 0);
		server.start();
		// The URL is read only after start and stored with commit(), which writes at once, so the
		// launch that follows already reads this server's address.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", server.getUrl()).commit();
		return server;
	}

	/**
	 * Launches LoaderActivity from the launcher's intent and waits until its startup task has
	 * opened the gallery, started billing and finished the update check.
	 */
	static LoaderActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Started services pile up across launches in one test; clearing them keeps startedBilling
		// from seeing the previous launch's BillingService.
		shadowOf(app).clearStartedServices();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, LoaderActivity.class.getName());
		LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class, launcher).setup().get();
		long deadline = System.currentTimeMillis() + 30000;
		// checkedForUpdate reads a preference that persists, so on a second launch in the same
		// test only the finishing and billing are still waited for.
		while (!(loader.isFinishing() && startedBilling() && checkedForUpdate())) {
			assertTrue("the start did not finish in time", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs whatever was posted as the loop's condition became true.
		shadowOf(Looper.getMainLooper()).idle();
		return loader;
	}

	private static boolean startedBilling() {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (intent.getComponent().getClassName().endsWith(".vending.BillingService")) {
				return true;
			}
		}
		return false;
	}

	private static boolean checkedForUpdate() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getLong("last_version_update", 0) != 0;
	}

	/**
	 * Opens the activity that the loader started, as the system would, with the networking service
	 * it binds to created.
	 */
	static GalleryActivity openGallery(LoaderActivity loader) {
		// getNextStartedActivity removes the intent, so the loader's gallery intent can be opened
		// only once.
		Intent intent = shadowOf(loader).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		service = Robolectric.buildService(BackgroundNetworkingService.class).create().get();
		// Without this, the gallery's bind to BackgroundNetworkingService would not be handed this
		// service's binder; the service is kept so stop() can destroy it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(loader, BackgroundNetworkingService.class), service.onBind(null));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	/** The covers the gallery's view holds. */
	@SuppressWarnings("unchecked")
	static List<CoverItem> covers(GalleryActivity gallery) throws Exception {
		// Reads CoverFlowView's private items field; renaming it breaks covers() and every check
		// on the shown templates.
		Field items = CoverFlowView.class.getDeclaredField("items");
		items.setAccessible(true);
		return (List<CoverItem>) items.get(gallery.findViewById(R.id.gallery_view));
	}

	static String shownTemplates(GalleryActivity gallery) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (CoverItem item : covers(gallery)) {
			ids.add(item.id);
		}
		return ids.toString();
	}

	@Test
	public void firstStartInstallsTheContentAndOpensTheGallery() throws Exception {
		LoaderActivity loader = launch();

		// the splash bar's two counters ran to full while the content pack and catalog installed
		assertTrue(((ViewGroup) loader.findViewById(android.R.id.content)).getChildAt(0) instanceof SplashView);
		// Both counters at 1: the content pack and the catalog were fully installed on this first
		// start.
		assertEquals(1f, loader.extensionProgress.getRatio(), 0f);
		assertEquals(1f, loader.catalogProgress.getRatio(), 0f);
		assertFalse(loader.wakeLock.isHeld());

		// the services it started run as the system would run them
		List<String> services = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			services.add(intent.getComponent().getShortClassName() + " " + intent.getAction());
			// Each started service is created, given its start command with start id 1, then
			// destroyed, so none keeps running into the next step.
			Service started = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
			started.onDestroy();
		}
		// Entries read "short class name, space, action", as the list above builds them.
		assertTrue(services.toString(), services.contains(".BackgroundNetworkingService com.ixneren.vc.cards.BackgroundNetworkingService"));
		assertTrue(services.toString(), services.contains(".vending.BillingService com.ixneren.vc.cards.vending.CHECK_BILLING_SUPPORTED"));

		// the rate prompt counted the launch; the update check read latest.txt from the stand-in
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(loader);
		assertEquals(1, prefs.getLong("rate_launch_count_since_last_prompt", 0));
		assertTrue(prefs.getBoolean("update_available", false));

		GalleryActivity gallery = openGallery(loader);
		for (CoverItem item : covers(gallery)) {
			System.out.println("The gallery shows " + item.id + ": \"" + item.title + "\" (" + item.subtitle + "), "
					+ item.path + (new File(item.path).isFile() ? "" : " MISSING"));
		}
		assertEquals("[template.birthday, template.thanks]", shownTemplates(gallery));

		// a second start finds the content and catalog in place and installs nothing
		LoaderActivity second = launch();
		// Ratios of 0 show the counters never moved: nothing was installed the second time.
		assertEquals(0f, second.extensionProgress.getRatio(), 0f);
		assertEquals(0f, second.catalogProgress.getRatio(), 0f);
		// and shows the update that the first start's check found
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(second.getString(R.string.update_available), shadowOf(update).getTitle().toString());
	}
}
