package com.ixneren.vc.cards;

import android.widget.CompoundButton;

/**
 * Selects the recording option, always the first item, when its radio button is checked.
 */
class SelectAudioRecordingCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SelectAudioActivity activity;

	SelectAudioRecordingCheckListener(SelectAudioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Index 0 is the recording, so this relies on the recording staying first in the list.
			activity.selectItem(0);
		}
	}
}
