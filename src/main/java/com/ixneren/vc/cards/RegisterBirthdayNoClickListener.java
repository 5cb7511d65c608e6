/*
 * Forwards a tap on the "no" button to the activity's onNoClicked, which decides what declining
 * does.
 */
package com.ixneren.vc.cards;

import android.view.View;

/**
 * The "no" button.
 */
class RegisterBirthdayNoClickListener implements View.OnClickListener {
	final RegisterBirthdayRemindersActivity activity;

	RegisterBirthdayNoClickListener(RegisterBirthdayRemindersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onNoClicked();
	}
}
