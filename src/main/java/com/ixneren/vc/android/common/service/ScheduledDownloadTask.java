/*
 * When the timer fires, this starts an asynchronous download with the downloader as its own
 * callback, so the network work does not hold the timer thread.
 */
package com.ixneren.vc.android.common.service;

import com.ixneren.common.android.Logger;

import java.util.TimerTask;

class ScheduledDownloadTask extends TimerTask
{
	ScheduledDownloadTask(CatalogDownloader downloader){
		super();
		this.downloader = downloader;
	}
    
	@Override
	public void run() {
		Logger.info("_VC_CatalogDownloaderService", "Running Scheduled catalog download.");
		downloader.downloadCatalogAsync(downloader);
	}
	
	final CatalogDownloader downloader;
}
