package com.ixneren.common.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Records the display time, then opens the app's store page through a market URI.
 */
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
		owner.markDialogShown(prefs);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + AppInfo.getPackageName(context)));
		// Without an app that handles market URIs, the dialog just closes.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.warn("UpdateChecker", "No app store to open", e);
		}
	}
}
