package com.ixneren.vc.cards;

import com.ixneren.vc.android.common.sharing.ShareMessageActivity;
import com.ixneren.vc.android.common.sharing.UploadResources;

/**
 * This class only configures sharing; the static block sets the shared UploadResources when the
 * class is first loaded.
 */
public class SendAsAttachmentActivity extends ShareMessageActivity {

	static {
		UploadResources.serviceNotReadyMessageResId = R.string.error_notification_service_not_ready;
		UploadResources.serviceClass = BackgroundNetworkingService.class;
		UploadResources.uploadingMessageResId = R.string.upload_progress;
	}

}
