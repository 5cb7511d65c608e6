/*
 * Positive-button handler for the rate dialog: it turns off future rate prompts, then has AppInfo
 * open the app's store page.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class RatePositiveClickListener implements DialogInterface.OnClickListener {

	final RatePrompt owner;

	private final SharedPreferences prefs;

	private final Context context;

	RatePositiveClickListener(RatePrompt owner, SharedPreferences prefs,
			Context context) {
		this.owner = owner;
		this.prefs = prefs;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Done first, so the prompt stays off even if opening the page throws.
		owner.disableRatePrompt(prefs);

		AppInfo.openStorePage(context);
	}
}
