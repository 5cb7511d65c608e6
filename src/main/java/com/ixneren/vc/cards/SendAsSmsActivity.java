/*
 * Starts an SMS upload for the current media and closes at once. onCreate reads the smsid extra;
 * each onStart opens an analytics session, builds an UploadRequest from the inherited mediaId and
 * the smsid, starts it, reports RESULT_OK and finishes. The static block sets the shared
 * UploadResources when the class is loaded, to the same values SendAsAttachmentActivity sets.
 */
package com.ixneren.vc.cards;

import android.app.Activity;
import android.os.Bundle;

import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.sharing.UploadActivityBase;
import com.ixneren.vc.android.common.sharing.UploadResources;
import com.ixneren.vc.common.UploadRequest;

public class SendAsSmsActivity extends UploadActivityBase {

	private String smsId;

	static {
		UploadResources.serviceNotReadyMessageResId = R.string.error_notification_service_not_ready;
		UploadResources.serviceClass = BackgroundNetworkingService.class;
		UploadResources.uploadingMessageResId = R.string.upload_progress;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsId = getIntent().getExtras().getString("smsid");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance().startSession(this);
		sendSms();
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().endSession(this);
	}

	
	private void sendSms() {	
		// mediaId comes from the superclass.
		UploadRequest uploadRequest = new UploadRequest(mediaId, smsId);
		startUpload(uploadRequest);

		// RESULT_OK is reported as soon as the upload starts, not when it completes.
		setResult(Activity.RESULT_OK);
		finish();
	}

}
