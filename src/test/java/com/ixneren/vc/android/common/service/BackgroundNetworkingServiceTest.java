/*
 * Exercises the app's background networking service: a catalog download through the bound service,
 * a download that fails after the service is destroyed, and a YouTube upload with no temp folder.
 * serve starts a StubServer on the temporary folder and points the server_url preference at it
 * before the app is made to start afresh. Each test sets controller and server, and tearDown
 * destroys the service before stopping the server.
 */
package com.ixneren.vc.android.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.TaskCallback;
import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.android.common.sharing.SharingFixture;
import com.ixneren.vc.common.Catalog;
import com.ixneren.vc.common.UploadRequest;
import com.ixneren.vc.common.UploadService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundNetworkingServiceTest {
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	/**
	 * Set by each test, through serve or the sharing fixture, and stopped in tearDown.
	 */
	StubServer server;
	/**
	 * Set by each test, and destroyed in tearDown.
	 */
	ServiceController<com.ixneren.vc.cards.BackgroundNetworkingService> controller;

	@After
	public void tearDown() {
		controller.destroy();
		server.stop();
	}

	/** Starts the server stand-in on its folder, as the app's server, on a fresh start of the app. */
	private void serve(Application app) throws Exception {
		server = new StubServer(serverFolder.getRoot(), 0);
		server.start();
		// commit writes the preference at once, so the fresh start after it reads the new server
		// URL.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.getUrl()).commit();
		AppStart.forget();
	}

	@Test
	public void startedAndBoundServiceDownloadsANewerCatalogAndTellsItsListener() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the server holds catalog version 2: the packaged catalog with a new title, and its images
		File folder = serverFolder.getRoot();
		// Version 2 is newer than the packaged catalog, whose version is asserted to be 1 below.
		Files.writeString(new File(folder, "catalog.version").toPath(), "2");
		// Changing the title lets the test tell the downloaded catalog from the packaged one.
		String json = new String(app.getAssets().open("catalog.json").readAllBytes()).replace("\"Birthday\"", "\"Happy Birthday\"");
		Files.writeString(new File(folder, "catalog.json").toPath(), json);
		// Each packaged catalog image is copied flat into the server folder, under its own file
		// name.
		for (String image : app.getAssets().list("catalog")) {
			InputStream in = app.getAssets().open("catalog/" + image);
			Files.copy(in, new File(folder, image).toPath());
		}
		serve(app);

		// the app starts the service at launch and binds it from the gallery
		com.ixneren.vc.cards.BackgroundNetworkingService.start(app);
		// start only asks for the service; the intent it sent is taken here and the service built
		// from it.
		Intent start = shadowOf(app).getNextStartedService();
		// Runs onStartCommand with flags 0 and start id 1.
		controller = Robolectric.buildService(com.ixneren.vc.cards.BackgroundNetworkingService.class, start).create().startCommand(0, 1);
		// Installs the packaged catalog first, so there is an older version for the download to
		// replace.
		new CatalogReader(app).ensureCatalog(null);
		assertEquals(1, new CatalogReader(app).getVersion());
		// The binder the service returns is cast to ServiceBinder to reach the running service's
		// downloader.
		CatalogDownloader downloader = ((ServiceBinder) controller.get().onBind(start)).getService().getCatalogDownloader();
		final CountDownLatch updated = new CountDownLatch(1);
		downloader.setListener(new CatalogListener() {
			public void onCatalogUpdated() {
				updated.countDown();
			}
		});
		// The download is only scheduled; the latch is what waits for it.
		downloader.scheduleDownload();

		// await returns false if the listener has not fired within 60 seconds.
		assertTrue(updated.await(60, TimeUnit.SECONDS));
		CatalogReader reader = new CatalogReader(app);
		assertEquals(2, reader.getVersion());
		Catalog catalog = reader.loadCatalog();
		assertEquals("Happy Birthday", catalog.getEntryById("template.birthday").title);
		// The new entry's image must have been saved as a file too.
		assertTrue(new File(reader.getImagePath(catalog.getEntryById("template.birthday"))).isFile());
	}

	@Test
	public void emptyVersionReplyFailsTheDownloadEvenAfterTheServiceIsGone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An empty version file makes the server's version reply empty.
		Files.writeString(serverFolder.newFile("catalog.version").toPath(), "");
		serve(app);
		controller = Robolectric.buildService(com.ixneren.vc.cards.BackgroundNetworkingService.class).create();
		new CatalogReader(app).ensureCatalog(null);
		// The downloader is taken before the service is destroyed and is still used after.
		final CatalogDownloader downloader = controller.get().getCatalogDownloader();
		// the service is destroyed, cancelling the downloader's timer, while the download runs
		controller.destroy();
		final CountDownLatch failed = new CountDownLatch(1);
		downloader.downloadCatalogAsync(new TaskCallback<Boolean>() {
			public void onError(Throwable e) {
				// The error goes to the downloader's own handler as well, before the latch is
				// released.
				downloader.onError(e);
				failed.countDown();
			}
			public void onResult(Boolean result) {}
			public void onProgress(int progress) {}
			public void onProgressMax(int progress) {}
		});
		// Passes only if onError was called within 30 seconds.
		assertTrue(failed.await(30, TimeUnit.SECONDS));
	}

	@Test
	public void uploadWithTheTempFolderGoneIsReportedFailed() throws Exception {
		SharingFixture fixture = new SharingFixture(serverFolder.getRoot());
		// The fixture's server is kept so that tearDown stops it.
		server = fixture.server;
		fixture.registerForPush();
		controller = Robolectric.buildService(com.ixneren.vc.cards.BackgroundNetworkingService.class).create();
		// Deletes the temp folder after the service is created, so the upload runs without it.
		FileUtils.deleteRecursively(new File(StoragePaths.getTempDir()));
		controller.get().getVideoUploader().performUpload(
				new UploadRequest(null, null, "yt-token", null, fixture.movieId, false, UploadService.YOUTUBE, null, null));
		// The state is read straight after the call with no waiting, so the failure must be
		// recorded before performUpload returns.
		assertEquals(UploadState.UPLOAD_FAILED, fixture.movie().getUploadState(UploadService.YOUTUBE));
	}
}
