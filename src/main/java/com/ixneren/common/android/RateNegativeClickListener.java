/*
 * Negative-button handler for the rate dialog: it sets the owner's stored flag, after which
 * buildRateDialog always returns null.
 */
package com.ixneren.common.android;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RateNegativeClickListener implements DialogInterface.OnClickListener {

	final RatePrompt owner;

	private final SharedPreferences prefs;

	RateNegativeClickListener(RatePrompt owner,
			SharedPreferences prefs) {
		this.owner = owner;
		this.prefs = prefs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.disableRatePrompt(prefs);
	}
	
}
