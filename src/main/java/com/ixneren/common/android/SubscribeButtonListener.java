package com.ixneren.common.android;

import android.view.View;

/**
 * Click handler that opens this app's store page, so the user can rate it.
 */
class SubscribeButtonListener implements View.OnClickListener {
	final FeedbackActivity activity;

	SubscribeButtonListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The activity is the Context the store page is opened from.
		AppInfo.openStorePage(activity);
	}
}
