/*
 * Click listener that opens the idea form of the FeedbackActivity it holds.
 */
package com.ixneren.common.android;

import android.view.View;

class IdeaButtonListener implements View.OnClickListener {
	final FeedbackActivity activity;

	IdeaButtonListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showIdeaForm();
	}
}
