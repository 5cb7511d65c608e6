/*
 * Forwards a tap on the record button to the activity's startRecording; this listener holds no
 * state of its own.
 */
package com.ixneren.vc.cards;

import android.view.View;

/**
 * Opens the recorder.
 */
class SelectAudioRecordClickListener implements View.OnClickListener {
	final SelectAudioActivity activity;

	SelectAudioRecordClickListener(SelectAudioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startRecording();
	}
}
