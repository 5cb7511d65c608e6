package com.ixneren.vc.android.common;

import com.ixneren.vc.common.UploadService;
import com.ixneren.vc.common.VideoPackage;

/**
 * Told how the upload of a video package to the app's server ended, on the uploading thread.
 */
public interface VideoUploadListener {
	void onUploadComplete(VideoPackage pkg, UploadService service);

	/**
	 * From VideoUploader, ex is the IOException raised while zipping or posting.
	 */
	void onUploadError(VideoPackage pkg, UploadService service, Throwable ex);
}
