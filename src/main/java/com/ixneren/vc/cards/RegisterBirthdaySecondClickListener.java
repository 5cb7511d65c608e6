package com.ixneren.vc.cards;

import android.view.View;

/**
 * The "no" button.
 */
class RegisterBirthdaySecondClickListener implements View.OnClickListener {
	final RegisterBirthdayRemindersActivity activity;

	RegisterBirthdaySecondClickListener(RegisterBirthdayRemindersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onNoClicked();
	}
}
