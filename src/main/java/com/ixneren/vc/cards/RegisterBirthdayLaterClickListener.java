package com.ixneren.vc.cards;

import android.view.View;

/**
 * The "later" button closes the screen; leaving it postpones the reminder by a day.
 */
class RegisterBirthdayLaterClickListener implements View.OnClickListener {
	final RegisterBirthdayRemindersActivity activity;

	RegisterBirthdayLaterClickListener(RegisterBirthdayRemindersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Nothing is saved here; closing the screen is the whole action.
		activity.finish();
	}
}
