/*
 * Dismiss listener that finishes the loader activity whenever its dialog is dismissed, for any
 * reason.
 */
package com.ixneren.vc.cards;

import android.content.DialogInterface;

class SplashDismissFinishListener implements DialogInterface.OnDismissListener {
	final LoaderActivity activity;
	
	SplashDismissFinishListener(LoaderActivity activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
