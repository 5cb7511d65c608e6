/*
 * Closes a LogoutActivity once logout finishes: clears the stored session, dismisses the progress
 * dialog if one was shown, then finishes with RESULT_OK.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;

class ActivityLogoutListener implements LogoutListener {
	final LogoutActivity activity;
	
	ActivityLogoutListener(LogoutActivity activity) {
		this.activity = activity;
	}
	
	public void onLogoutStarted() {
		// nothing to do
	}
	
	public void onLogoutFinished() {
		SessionStore.clearSession(activity);
		
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
};
