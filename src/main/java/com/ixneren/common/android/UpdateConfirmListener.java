/*
 * Dialog button listener for accepting the update: it records the dialog as shown through the
 * owning checker, then opens the app's store page.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	
	final UpdateChecker owner;
	
	private final SharedPreferences prefs;
	private final Context context;

	UpdateConfirmListener(UpdateChecker owner, SharedPreferences prefs,
			Context context) {
		this.owner = owner;
		this.prefs = prefs;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The time is stored before the store is opened, so it is saved whatever openStorePage
		// does.
		owner.markDialogShown(prefs);
		// Without an app that handles market URIs, the dialog just closes.
		AppInfo.openStorePage(context);
	}
}
