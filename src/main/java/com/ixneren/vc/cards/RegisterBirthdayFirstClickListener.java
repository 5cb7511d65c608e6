package com.ixneren.vc.cards;

import android.view.View;

/**
 * The "yes" button.
 */
class RegisterBirthdayFirstClickListener implements View.OnClickListener {
	final RegisterBirthdayRemindersActivity activity;

	RegisterBirthdayFirstClickListener(RegisterBirthdayRemindersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onYesClicked();
	}
}
