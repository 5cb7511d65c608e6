/*
 * Click listener that starts the animated move to the subscription step of its FeedbackActivity.
 */
package com.ixneren.common.android;

import android.view.View;

class FeedbackStartListener implements View.OnClickListener {
	final FeedbackActivity activity;

	FeedbackStartListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
	activity.showFormAnimated();
	}
}
