package com.ixneren.common.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the rate dialog on the main thread and shows it when one is due.
 */
class RateDialogRunnable implements Runnable {
	final RatePrompt owner;
	private final Context context;

	RateDialogRunnable(RatePrompt owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	public void run() {
		AlertDialog dialog = owner.buildRateDialog(context);
		// A null dialog means none is due, and nothing is shown.
		if (dialog != null) {
			dialog.show();
		}
	}
}
