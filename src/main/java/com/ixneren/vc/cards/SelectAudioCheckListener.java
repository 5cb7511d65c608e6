package com.ixneren.vc.cards;

import android.widget.CompoundButton;

/**
 * Selects the sound at the given index when its radio button is checked.
 */
class SelectAudioCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SelectAudioActivity activity;
	private final int index;

	SelectAudioCheckListener(SelectAudioActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking is ignored. Only the newly checked button selects, so a switch selects once.
		if (isChecked) {
			activity.selectItem(index);
		}
	}
}
