/*
 * Starts each upload request on its own thread. That thread marks the movie as uploading, puts the
 * device's push registration id on the request as its callback id, builds the video package and
 * hands it to an uploader with this handler as listener. If the package cannot be built, the
 * failure goes straight to the shared status tracker. Upload errors start a new uploader until the
 * retry limit is reached, and then the failure is reported the same way. A completed upload is
 * only logged.
 */
package com.ixneren.vc.android.common.service;

import android.app.Service;
import android.content.Context;

import com.google.android.c2dm.C2DMessaging;
import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.VideoUploadListener;
import com.ixneren.vc.android.common.VideoUploader;
import com.ixneren.vc.android.common.sharing.C2dmStatus;
import com.ixneren.vc.android.common.sharing.UploadStrings;
import com.ixneren.vc.common.UploadRequest;
import com.ixneren.vc.common.UploadService;
import com.ixneren.vc.common.VideoPackage;

public class VideoUploadHandler implements VideoUploadListener
{
	/**
	 * The same singleton that the push receiver updates when the server reports an upload's
	 * success or failure.
	 */
	private C2dmStatus uploadTracker = C2dmStatus.getInstance();

	public VideoUploadHandler(Service context) {
		this.context = context;
	}

	public void startUpload(UploadRequest request)
	{
		// Each request gets its own thread, and with it its own retry counter, so several uploads
		// can run at once.
		new VideoUploadThread(this, request).start();
	}

	final void performUpload(UploadRequest request)
	{
		uploadTracker.markUploading(context, request.movieId, request.service);
		Logger.info(TAG, "Starting background upload process...");
		String callbackId = C2DMessaging.getRegistrationId(context);
		Logger.info(TAG, "Registration ID: " + callbackId);
		VideoPackage pkg;
		try {
			// Set before preparePackage builds the package from this request.
			request.callbackId = callbackId;
			pkg = VideoUploader.preparePackage(context, request);
		}
		catch (Exception e) {
			Logger.error( TAG, "Error creating video package: " + e.getMessage());
			uploadTracker.onUploadFailed(context, request.movieId, context.getString(UploadStrings.generalMsgRes), request.service, true);
			// The failure is already reported; there is no package to upload.
			return;
		}
		new VideoUploader(context).startUpload(pkg, request.service, this);
	}

	@Override
	public void onUploadComplete(VideoPackage pkg, UploadService service) {
		Logger.info(TAG, "VideoUploadService::OnComplete called.");
	}

	@Override
	public void onUploadError(VideoPackage movie, UploadService service,
			Throwable ex) {
		Logger.error(TAG, "Error uploading video: " + movie.getId()
				+ " reason: " + ex.getMessage(), ex);
		// The retries of an upload run on its own thread, which starts with a count of 0.
		if (retryCount.get() < MAX_UPLOAD_RETRIES)
		{
			// The count is thread-local, so it only accumulates across errors reported on the same
			// thread. On that thread, counts 0, 1 and 2 each start a new upload, and the error
			// seen at count 3 gives up.
			retryCount.set(retryCount.get() + 1);
			Logger.info(TAG, "Retrying upload");	    	
			new VideoUploader(context).startUpload(movie, service, this);
		}
		else
		{
			Logger.warn(TAG, "Upload retries failed. giving up, notifying the user.");
			// This path reports a fixed text, while a failed package build reports a localized
			// string resource.
			uploadTracker.onUploadFailed(context, movie.getId(), "can't upload", service, true);		
		}
	}

	public void stop() {
	}
	
	private final ThreadLocal<Integer> retryCount = ThreadLocal.withInitial(() -> 0);

	private Context context;

	private static final int MAX_UPLOAD_RETRIES = 3;
	private static final String TAG = "_VC_VideoUploadService";
}
