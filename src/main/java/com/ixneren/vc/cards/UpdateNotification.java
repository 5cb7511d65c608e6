package com.ixneren.vc.cards;

import com.ixneren.common.android.UpdateChecker;
import com.ixneren.common.android.UpdateDialogResources;

/**
 * Update checker that uses this app's notification icon and its update title and message. The
 * resources are filled once in the static block and shared by all instances.
 */
public class UpdateNotification extends UpdateChecker {
	private static UpdateDialogResources	notificationInfo	= new UpdateDialogResources();
	static {
		notificationInfo.iconResId = R.drawable.notification_icon;
		notificationInfo.titleResId = R.string.update_available;
		notificationInfo.messageResId = R.string.update_message;
	}
	public UpdateNotification() {
		super(notificationInfo);
	}

}
