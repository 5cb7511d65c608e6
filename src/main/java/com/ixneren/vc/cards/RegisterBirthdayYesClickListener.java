/*
 * Forwards a tap on the "yes" button to the activity's onYesClicked, which decides what accepting
 * does.
 */
package com.ixneren.vc.cards;

import android.view.View;

/**
 * The "yes" button.
 */
class RegisterBirthdayYesClickListener implements View.OnClickListener {
	final RegisterBirthdayRemindersActivity activity;

	RegisterBirthdayYesClickListener(RegisterBirthdayRemindersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onYesClicked();
	}
}
