/*
 * Sends the movie as an attachment upload that carries the "msg" extra, with auto-post fixed to
 * true, then finishes with RESULT_OK. The message is read in onCreate before onStart starts the
 * upload, so the request always carries it.
 */
package com.ixneren.vc.android.common.sharing;

import android.os.Bundle;

import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.common.UploadRequest;
import com.ixneren.vc.common.UploadService;

/**
 * Uploads the movie as an attachment together with a message.
 *
 */
public class ShareMessageActivity extends UploadActivityBase {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() returns null for an intent without extras, so this activity must be launched
		// with a bundle.
		message = getIntent().getExtras().getString("msg");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance().startSession(this);	
		sendAttachment();				
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().endSession(this);		
	}

	private void sendAttachment(){
		startUpload(new UploadRequest(null, null, null, 
				null,  mediaId, true, UploadService.ATTACHMENT, message, null ));
		setResult(RESULT_OK);
		finish();
	}

	private String message;
}
