/*
 * Click listener that sends the form of its FeedbackActivity through submitFeedback.
 */
package com.ixneren.common.android;

import android.view.View;

class SubmitButtonListener implements View.OnClickListener {
	final FeedbackActivity activity;

	SubmitButtonListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
	activity.submitFeedback();
	}
}
