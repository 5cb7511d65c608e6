package com.ixneren.vc.cards;

import com.ixneren.common.android.UpdateChecker;
import com.ixneren.common.android.VersionInfo;

/**
 * Update checker that takes its resources from this app.
 */
public class UpdateNotification extends UpdateChecker {
	private static VersionInfo	notificationInfo	= new VersionInfo();
	static {
		// The VersionInfo fields carry resource ids here, not version numbers: icon, title and
		// message.
		notificationInfo.majorVersion = R.drawable.notification_icon;
		notificationInfo.minorVersion = R.string.update_available;
		notificationInfo.buildVersion = R.string.update_message;
	}
	public UpdateNotification() {
		super(notificationInfo);
	}

}
