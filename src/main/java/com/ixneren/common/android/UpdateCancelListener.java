/*
 * Dialog button listener for declining the update; through the owning checker it stores the
 * current time as the dialog's last display time.
 */
package com.ixneren.common.android;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	
	final UpdateChecker owner;
	
	private final SharedPreferences prefs;

	UpdateCancelListener(UpdateChecker owner, SharedPreferences prefs) {
		this.owner = owner;
		this.prefs = prefs;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.markDialogShown(prefs);
	}
	
}
