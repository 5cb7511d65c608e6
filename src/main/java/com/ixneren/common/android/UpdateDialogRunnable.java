package com.ixneren.common.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the update dialog on the main thread and shows it when one is due.
 */
class UpdateDialogRunnable implements Runnable {
	final UpdateChecker owner;
	private final Context context;

	UpdateDialogRunnable(UpdateChecker owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	public void run() {
		AlertDialog dialog = owner.createUpdateDialog(context);
		// A null dialog means no update is due, and nothing is shown.
		if (dialog != null) {
			dialog.show();
		}
	}
}
