package com.ixneren.vc.android.common.sharing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixneren.common.android.RatioCounter;
import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;
import com.ixneren.vc.android.common.actor.Movie;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.customization.TemplateInstaller;
import com.ixneren.vc.cards.AppInitializer;
import com.ixneren.vc.cards.BackgroundNetworkingService;
import com.ixneren.vc.cards.C2DMReceiver;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as the share screens find it: started against the server stand-in on 127.0.0.1, its
 * content pack installed and one movie saved from the birthday template.
 */
public class SharingFixture {
	/**
	 * The same Robolectric application every test sees.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	public final StubServer server;
	public final String movieId;

	public SharingFixture(File serverFolder) throws Exception {
		this(serverFolder, "Birthday card");
	}

	/** The same, with the movie saved under the given name. */
	public SharingFixture(File serverFolder, String movieName) throws Exception {
		// each test is a new process of the app: new storage and database, no earlier upload state
		AppStart.forget();
		// This singleton outlives each test; without the reset, registerForPush would find it
		// registered and not wait for a new registration.
		C2dmStatus.getInstance().notificationManager = null;
		C2dmStatus.getInstance().setRegistered(false);

		// Port 0 is passed; the URL is read back from the server after start().
		server = new StubServer(serverFolder, 0);
		server.start();
		// Written before initialization, so the app starts against the stub server.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.getUrl()).commit();
		AppInitializer.initialize(app);
		DbExtensionInstaller.installApkExtension(app, new RatioCounter());
		movieId = TemplateInstaller.copyTemplate(app, "template.birthday", movieName, false);
	}

	public Movie movie() {
		// Read from the database on every call, so polls in waitFor see changes made on other
		// threads.
		return ResourceDatabase.getInstance().getMovie(movieId);
	}

	/** Registers with the C2DM stand-in as the app's start does, and delivers the registration. */
	public void registerForPush() throws Exception {
		C2dmReceiver.ensureRegistered(app);
		// ensureRegistered only records a service start; running it here delivers the
		// registration.
		deliverPushes();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return C2dmStatus.getInstance().isRegistered();
			}
		});
	}

	/**
	 * Creates the app's networking service, as the system does for the share screens that bind it.
	 */
	public BackgroundNetworkingService bindableService() {
		// onBind(null) is enough here; bindService for this component then connects to this
		// instance.
		BackgroundNetworkingService service = Robolectric.buildService(BackgroundNetworkingService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroundNetworkingService.class), service.onBind(null));
		return service;
	}

	/** Runs the app's C2DM receiver for each intent the C2DM stand-in started, as the system would. */
	public void deliverPushes() {
		Intent intent;
		// Drains every started service; intents for other components are dropped, so later
		// getNextStartedService calls will not see them.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(C2DMReceiver.class.getName())) {
				Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
			}
		}
	}

	/** Runs the main looper until the condition holds, for at most a minute. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Runs what other threads posted to the main looper since the last poll.
			shadowOf(Looper.getMainLooper()).idle();
			// Gives background threads time between polls.
			Thread.sleep(20);
		}
		// One more idle, so work posted along with the awaited change also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
