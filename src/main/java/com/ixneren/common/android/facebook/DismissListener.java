/*
 * A dismiss callback that sets the activity's result to RESULT_CANCELED on every dismissal, and
 * also finishes the activity when finishOnDismiss is true.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
	private final Activity activity;
	private final boolean finishOnDismiss;

	DismissListener(Activity activity, boolean finishOnDismiss) {
		this.activity = activity;
		this.finishOnDismiss = finishOnDismiss;
	}

	public void onDismiss(DialogInterface dialog) {
		activity.setResult(Activity.RESULT_CANCELED);
		if (finishOnDismiss) {
		  activity.finish();
		}
	}
};
