package com.ixneren.vc.android.common.service;

import android.app.Service;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.TaskCallback;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.UploadMasterConnectionFactory;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.cards.ExtensionUpdater;
import com.ixneren.vc.cards.NewExtensionTracker;
import com.ixneren.vc.common.Catalog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class CatalogDownloader implements TaskCallback<Boolean> {

	public CatalogDownloader(Service service) {
		this.service = service;
		catalogDir = FileUtils.joinPath(StoragePaths.getTempDir(), "temp_catalog");
		catalogJsonPath = FileUtils.joinPath(catalogDir, "catalog.json");
		catalogVersionPath = FileUtils.joinPath(catalogDir, "catalog.version");
		// First run 5 s after creation, then every 12 hours (12*60*60*1000 = 43,200,000 ms) on the
		// timer thread.
		this.timer.scheduleAtFixedRate(new ScheduledDownloadTask(this), FIRST_TIME_DOWNLOAD_DELAY_MS, PERIODIC_DOWNLOAD_INTERVAL_MS);
	}

	private Service service;

	/**
	 * Timer used to download the catalog.
	 */
	private final Timer timer = new Timer();

	private String catalogDir;
	private String catalogJsonPath;
	private String catalogVersionPath;

	/**
	 * Number of times we have already tried and failed to 
	 * download the catalog. this variable is written and read from
	 * the download thread.
	 */
	private int retryCount;

	private CatalogListener listener;

	/**
	 * Schedules an immediate catalog download.
	 */
	public void scheduleDownload(){
		Logger.info(TAG, "scheduling catalog download.");
		// Runs through the same timer as the periodic task, so it queues behind any task already
		// executing on that thread.
		timer.schedule(new ScheduledDownloadTask(this), 0);
	}

	/**
	 * Stops the timer thread for the download task.
	 */
	protected void stopTimer(){
		// The timer field is final and always set, so this check never fails.
		if (timer != null){
			Logger.info(TAG, "Cancelling timer.");
			timer.cancel();
		}		
	}

	/**
	 * Downloads the catalog files from the catalog server in a sync manner
	 * and makes sure that a complete working catalog (in the file system) is created.
	 */
	synchronized boolean downloadCatalog() throws IOException {
		boolean downloadFinishedSuccessfully = false;
		CatalogReader reader = new CatalogReader(service);
		UploadMasterConnectionFactory connectionFactory =
				UploadMasterConnectionFactory.create(service);
		//compare the catalog file downloaded versions:
		int oldCatalogVersion = reader.getVersion();
		String versionString = FileUtils.readToString(connectionFactory.request(
				connectionFactory.buildUrl("/fs_get?n=catalog.version")).getEntity().getContent()).trim();
		// A non-numeric reply throws NumberFormatException, which the download thread passes to
		// onError like an IOException.
		int newCatalogVersion = Integer.valueOf(versionString);
		//check if new catalog exists
		if (newCatalogVersion > oldCatalogVersion){
			File dir = new File(catalogDir);
			// Leftovers from an interrupted earlier download are wiped so the new catalog starts
			// from an empty directory.
			if (dir.exists()){
				Logger.warn(TAG, catalogDir + " exists. deleting");
				FileUtils.deleteRecursively(dir);
			}
			FileUtils.createDirectory(dir.getAbsolutePath(), false);
			//download the catalog files
			String catalog = FileUtils.readToString(connectionFactory.request(
					connectionFactory.buildUrl("/fs_get?n=catalog.json")).getEntity().getContent());
			FileUtils.writeStringToFile(catalogJsonPath, catalog);
			// The version file is written before the images, but readers never see this directory
			// until the rename below.
			FileUtils.writeStringToFile(catalogVersionPath, versionString);
			//read all the images and download them as well
			Catalog newCatalog = Catalog.fromJson(catalog);
			Set<String> images = new HashSet<String>();
			CatalogReader.collectImageUris(newCatalog.getEntryList(), images);
			//optimize: check if some or all of the images already appeared in 
			//previous version of the catalog.
			for (String image : images){
				InputStream is = connectionFactory.request(
						connectionFactory.buildUrl("/fs_get?n=" + image)).getEntity().getContent();
				// Images are stored flat under their file name, so two URIs that share a file name
				// overwrite each other.
				FileUtils.writeStreamToFile(FileUtils.joinPath(catalogDir, FileUtils.getFileName(image)), is);
			}
			// The swap is done under the reader's lock, so readers never see a half-replaced
			// catalog directory.
			synchronized(CatalogReader.lock){
				File oldDir = new File(StoragePaths.getCatalogDir());
				FileUtils.deleteRecursively(oldDir);
				// If the rename fails, the assets catalog is restored and true is still returned,
				// so listeners fire either way.
				if (!dir.renameTo(oldDir)){
					Logger.error(TAG, "Failed copying new catalog to old. reverting to apk one.");
					/*
					 * ouch, we have a problem.
					 * we need to revert to the apk catalog version:
					 */
					reader.copyFromAssets(null);
					/*
					 * we reverted to the catalog from the apk assets.
					 * this way, even if the operation failed we would still
					 * be able to fully recover later:
					 */
					downloadFinishedSuccessfully = true;
				}
				else{
					downloadFinishedSuccessfully = true;
				}
			}
		}
		return downloadFinishedSuccessfully;
	}

	void downloadCatalogAsync(TaskCallback<Boolean> callback){
		new CatalogDownloadThread(this, callback).start();
	}

	@Override
	public void onProgress(int progress) {
		//ignore
	}

	/**
	 * Exception from the download attempt is caught here.
	 * @param ex the thrown exception.
	 */
	@Override
	public void onError(Throwable ex) {
		//down load failed:
		Logger.error(TAG, "Catalog download error: " + ex.getMessage() +
				" rescheduling.", ex);
		// Runs on the download thread; it is the only writer of the counter besides onResult.
		retryCount++;
		// With a limit of 3, a first attempt plus three retries 20 s apart makes four attempts;
		// the next periodic run resets nothing until it succeeds.
		if (retryCount <= MAX_DOWNLOAD_RETRIES){
			try {
				timer.schedule(new ScheduledDownloadTask(this), DOWNLOAD_RETRY_DELAY_MS);
			} catch (IllegalStateException e) {
				// The service is gone and its timer cancelled: nothing is retried.
			}
		} else {
			Logger.info(TAG, "Retry attmpts at: " + retryCount +
					" not retrying catalog download.");
		}

	}

	/**
	 * Received the download results.
	 * 
	 * @param result The result of the download task, true if downloaded 
	 * a new catalog, false if not new catalog was found.
	 */
	@Override
	public void onResult(Boolean result) {
		/*
		 * Reset the retry count:
		 */
		retryCount = 0;
		//did we download a new catalog?
		if (result == true){
			// The extension update and tracking run only when a newer catalog was installed.
			ExtensionUpdater.startUpdate(service);
			NewExtensionTracker.checkNewExtensions(service);
			if (listener != null){
				listener.onCatalogUpdated();
			}
		}		
	}

	@Override
	public void onProgressMax(int progress) {
		// not used here.
	}

	/**
	 * Download a new catalog every 12 hours.
	 */
	private static final long PERIODIC_DOWNLOAD_INTERVAL_MS = 12 * 60 * 60 * 1000;

	private static final long FIRST_TIME_DOWNLOAD_DELAY_MS = 5000;

	/**
	 * In case we failed to download the catalog, retry after 20 seconds. 
	 */
	private static final long DOWNLOAD_RETRY_DELAY_MS = 20 * 1000; //20 seconds.

	/**
	 * After we failed 3 times to download the catalog, we give up.
	 */
	private static final long MAX_DOWNLOAD_RETRIES = 3;

	private static final String TAG = "_VC_CatalogDownloaderService";

	public void setListener(CatalogListener listener) {
		this.listener = listener;
	}

}
