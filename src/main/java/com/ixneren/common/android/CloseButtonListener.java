/*
 * Click listener that finishes the FeedbackActivity it was given.
 */
package com.ixneren.common.android;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
	final FeedbackActivity activity;

	CloseButtonListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
