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

/**
 * Runs uploads on their own threads and retries failed uploads up to three times.
 */
public class VideoUploadHandler implements VideoUploadListener
{
	/**
	 * The upload status singleton is shared with the push receiver, which reports the final
	 * outcome.
	 */
	private C2dmStatus uploadTracker = C2dmStatus.getInstance();

	public VideoUploadHandler(Service context) {
		this.context = context;
		retryCount = 0;
	}

	public void startUpload(UploadRequest request)
	{
		// Each request gets its own thread, so several uploads can run at once while sharing one
		// retry counter.
		VideoUploadThread videoUploadThread = new VideoUploadThread(this, request);
		videoUploadThread.start();
	}

	final void performUpload(UploadRequest request)
	{
		uploadTracker.markUploading(context, request.movieId, request.service);
		Logger.info(TAG, "Starting background upload process...");
		String callbackId = C2DMessaging.getRegistrationId(context);
		Logger.info(TAG, "Registration ID: " + callbackId);
		VideoPackage pkg;
		try {
			// The registration ID goes into the request so the server can push the result back to
			// this device.
			request.callbackId = callbackId;
			pkg = VideoUploader.preparePackage(context, request);
		}
		catch (Exception e) {
			Logger.error( TAG, "Error creating video package: " + e.getMessage());
			uploadTracker.onUploadFailed(context, request.movieId, context.getString(UploadStrings.generalMsgRes), request.service, true);
			// The failure is already reported, yet startUpload is still called below with a null
			// package.
			pkg = null;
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
		// One counter serves every upload and is never reset, so after three retries in total no
		// later upload is retried.
		if (retryCount < MAX_UPLOAD_RETRIES)
		{
			retryCount++;
			Logger.info(TAG, "Retrying upload");	    	
			new VideoUploader(context).startUpload(movie, service, this);
		}
		else
		{
			Logger.warn(TAG, "Upload retries failed. giving up, notifying the user.");
			uploadTracker.onUploadFailed(context, movie.getId(), "can't upload", service, true);		
		}
	}

	public void stop() {
	}
	
	private int retryCount;

	private Context context;

	private static final int MAX_UPLOAD_RETRIES = 3;
	private static final String TAG = "_VC_VideoUploadService";
}
