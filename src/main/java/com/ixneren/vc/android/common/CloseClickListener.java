/*
 * Handles the share screen's close button by setting RESULT_CANCELED and finishing, so whoever
 * started the screen receives a cancellation.
 */
package com.ixneren.vc.android.common;

import android.app.Activity;
import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final ShareActivity activity;
	
	CloseClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
