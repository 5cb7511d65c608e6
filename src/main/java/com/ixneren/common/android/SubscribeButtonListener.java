package com.ixneren.common.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + AppInfo.getPackageName(activity))));
		} catch (ActivityNotFoundException e) {
			Logger.warn("FeedbackActivity", "No app store to open", e);
		}
	}
}
