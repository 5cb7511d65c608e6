package com.ixneren.vc.cards;

import com.ixneren.vc.android.common.sharing.ShareMessageActivity;
import com.ixneren.vc.android.common.sharing.SharingSettings;

/**
 * This class only configures sharing; the static block sets the shared SharingSettings when the
 * class is first loaded.
 */
public class SendAsAttachmentActivity extends ShareMessageActivity {

	static {
		SharingSettings.serviceNotReadyErrorId = R.string.error_notification_service_not_ready;
		SharingSettings.networkingServiceClass = BackgroundNetworkingService.class;
		SharingSettings.progressTextId = R.string.upload_progress;
	}

}
