/*
 * Configures the shared upload-notification strings for this app and clears the upload
 * registration status once an upload finishes or fails.
 */
package com.ixneren.vc.cards;

import android.content.Context;

import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.sharing.C2dmStatus;
import com.ixneren.vc.android.common.sharing.UploadStrings;

public class C2DMReceiver extends com.ixneren.vc.android.common.sharing.C2dmReceiver {
	
	static {
		// The static block runs once when the class loads, before any receiver instance exists. It
		// fills the static UploadStrings fields with this app's gallery activity, notification
		// strings and icon.
		UploadStrings.activityClass = GalleryActivity.class;
		UploadStrings.accountMsgRes = R.string.error_upload_notification_account_msg;
		UploadStrings.registrationMsgRes = R.string.error_upload_notification_registration_msg;
		UploadStrings.generalMsgRes = R.string.error_upload_notification_general_msg;
		UploadStrings.titleRes = R.string.error_upload_notification_title;
		UploadStrings.iconRes = R.drawable.notification_error_icon;
		UploadStrings.registrationTitleRes = R.string.error_upload_notification_registration_title;
	}
	
	@Override
	public void onUploadFailed(Context context, String uri) {
		super.onUploadFailed(context, uri);
		
		// A failure, like a finished upload, hides the upload status.
		C2dmStatus.getInstance().setRegistered(false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer.initialize(getApplicationContext());
	}

	@Override
	public void onUploadFinished(Context context, String uri) {
		// Base handling runs before the status is cleared, the same order as in onUploadFailed.
		super.onUploadFinished(context, uri);
		Logger.debug("C2DMReceiver", "Turning off upload progress notification");
		C2dmStatus.getInstance().setRegistered(false);
	}

}
