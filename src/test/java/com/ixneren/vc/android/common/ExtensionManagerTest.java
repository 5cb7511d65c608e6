/*
 * Drives ExtensionManager's asynchronous install against a local stub server. Each test publishes
 * a zipped extension and its checksum file in a temporary folder the server is built on. It points
 * the app's server_url preference at that server and waits on a latch that the listener releases
 * on INSTALLED or ERROR. The listener records the sequence of distinct status changes, so the
 * tests can assert the whole path from download to install, or that a bad checksum stops before
 * installing.
 */
package com.ixneren.vc.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.DirectoryPathResolver;
import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtensionManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * A thread-safe list, because the install runs asynchronously while the test thread reads the
	 * recorded states after await.
	 */
	private final List<ExtensionStatus> states = new CopyOnWriteArrayList<ExtensionStatus>();
	/**
	 * One count, so the first terminal status releases install(); each test can therefore wait for
	 * only one install.
	 */
	private final CountDownLatch done = new CountDownLatch(1);
	private final ExtensionStatusListener listener = new ExtensionStatusListener() {
		@Override
		public void onStatusChanged(String extensionId, ExtensionStatus status, Integer progress, Throwable throwable) {
			// Only a status different from the last one recorded is appended, so repeated calls
			// with the same status (for example with changing progress values) add a single entry.
			if (states.isEmpty() || states.get(states.size() - 1) != status) {
				states.add(status);
			}
			if (status == ExtensionStatus.INSTALLED || status == ExtensionStatus.ERROR) {
				done.countDown();
			}
		}
	};

	@Before
	public void setUp() throws Exception {
		// Storage roots are set before any install, so the image and updates folders checked below
		// resolve under the app's external files directory.
		StoragePaths.init(app.getExternalFilesDir(null));
		StoragePaths.resetTempDir();
		server = new StubServer(folder.getRoot(), 0);
		server.start();
		// commit writes the preference synchronously, so the address is stored before installAsync
		// runs.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.getUrl()).commit();
		// INSTANCE is a shared singleton, so the listener added here is removed in tearDown to
		// keep it from receiving calls in a later test.
		ExtensionManager.INSTANCE.addListener(listener);
	}

	@After
	public void tearDown() {
		ExtensionManager.INSTANCE.removeListener(listener);
		server.stop();
	}

	/** Puts ID.vce, a zip of a database with one background, and ID.checksum on the server. */
	private void publish(String id, String checksum) throws Exception {
		File vce = folder.newFile(id + ".vce");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(vce))) {
			zip.putNextEntry(new ZipEntry("resources.xml"));
			// The XML describes one background whose uri is the image file zipped next to it. For
			// background.beach that file is background.beach.png, the file the success test looks
			// for in the image folder.
			zip.write(("<resources><background id=\"" + id + "\" version=\"1\" pr=\"r\" uri=\"" + id
					+ ".png\" aspect-ratio=\"4:3\" base=\"0.9\"/></resources>").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry(id + ".png"));
			zip.write(new byte[] {1, 2, 3});
		}
		// With a null checksum, the file holds the MD5 of the zip just written, so verification
		// passes; any other string is written as given, such as the 32 hex digits used to force a
		// mismatch.
		Files.write(new File(folder.getRoot(), id + ".checksum").toPath(),
				(checksum != null ? checksum : FileUtils.computeFileMd5(vce.getPath())).getBytes(StandardCharsets.UTF_8));
	}

	private void install(String id) throws Exception {
		// The callback hands the path it receives to DbExtensionInstaller through a
		// DirectoryPathResolver; the test then allows up to 20 seconds for a terminal status.
		ExtensionManager.INSTANCE.installAsync(app, (context, path, rc) ->
				DbExtensionInstaller.install(context, new DirectoryPathResolver(path), rc), id);
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	@Test
	public void downloadsChecksUnzipsAndInstallsAnExtension() throws Exception {
		publish("background.beach", null);
		install("background.beach");
		assertEquals(List.of(ExtensionStatus.DOWNLOADING, ExtensionStatus.VERIFYING, ExtensionStatus.DOWNLOADED,
				ExtensionStatus.INSTALLING, ExtensionStatus.INSTALLED), states);
		assertNotNull(ResourceDatabase.getInstance().getBackground("background.beach"));
		assertTrue(new File(StoragePaths.getImageDir(), "background.beach.png").isFile());
		// After a successful install, the downloaded .vce no longer remains in the updates folder.
		assertFalse(new File(StoragePaths.getUpdatesDir(), "background.beach.vce").exists());
	}

	@Test
	public void aBadChecksumEndsInTheErrorState() throws Exception {
		publish("background.snow", "0123456789abcdef0123456789abcdef");
		install("background.snow");
		assertEquals(ExtensionStatus.ERROR, states.get(states.size() - 1));
		// The mismatch must end the run before INSTALLING, and the manager keeps ERROR as the
		// extension's state afterwards.
		assertFalse(states.contains(ExtensionStatus.INSTALLING));
		assertEquals(ExtensionStatus.ERROR, ExtensionManager.INSTANCE.getState("background.snow"));
		assertEquals(null, ResourceDatabase.getInstance().getBackground("background.snow"));
	}
}
