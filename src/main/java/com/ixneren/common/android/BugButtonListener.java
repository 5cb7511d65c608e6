/*
 * Click listener that opens the bug report form of the FeedbackActivity it holds.
 */
package com.ixneren.common.android;

import android.view.View;

class BugButtonListener implements View.OnClickListener {
	final FeedbackActivity activity;

	BugButtonListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showBugForm();
	}
}
