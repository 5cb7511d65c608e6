/*
 * Thread body that passes one request to the handler's performUpload, keeping packaging and the
 * upload start off the caller's thread.
 */
package com.ixneren.vc.android.common.service;

import com.ixneren.vc.common.UploadRequest;

class VideoUploadThread extends Thread
{
	VideoUploadThread(VideoUploadHandler handler, UploadRequest request){
		super();
		this.handler = handler;
		this.request = request;
	}
    
	@Override
	public void run() {
		handler.performUpload(request);
	}
	
	final VideoUploadHandler handler;
	private final UploadRequest request;
}
