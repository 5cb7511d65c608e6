/*
 * Finishes the given loader activity when the dialog it listens to is dismissed, whatever caused
 * it.
 */
package com.ixneren.vc.cards;

import android.content.DialogInterface;

class SplashDismissListener implements DialogInterface.OnDismissListener {
	final LoaderActivity activity;
	
	SplashDismissListener(LoaderActivity activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
