/*
 * Runs one blocking catalog download off the calling thread and reports the outcome. The returned
 * boolean goes to onResult, and an IOException or NumberFormatException goes to onError.
 */
package com.ixneren.vc.android.common.service;

import com.ixneren.common.android.TaskCallback;

import java.io.IOException;

class CatalogDownloadThread extends Thread
{
	CatalogDownloadThread(CatalogDownloader downloader, TaskCallback<Boolean> callback){
		super();
		this.downloader = downloader;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		try {
			boolean didDownloadNewCatalog = downloader.downloadCatalog();
			callback.onResult(didDownloadNewCatalog);
		} catch (final IOException | NumberFormatException e) {
			callback.onError(e);
		}
	}
	
	final CatalogDownloader downloader;
	private final TaskCallback<Boolean> callback;
}
