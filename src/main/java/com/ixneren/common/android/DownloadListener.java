package com.ixneren.common.android;

public interface DownloadListener {

	void onProgress(int progress); 	//a value from 0 -> 100
	void onSuccess(Object downloadData);
	void onError(Throwable e);				// Exception at any phase of download
	/**
	 * Downloader passes 3 when checksum verification starts.
	 */
	void onStateChanged(int state);
}
