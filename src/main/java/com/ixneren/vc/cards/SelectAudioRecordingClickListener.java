package com.ixneren.vc.cards;

import android.view.View;

/**
 * A click on the recording option plays the recording when there is one; without one it only
 * clears the running preview.
 */
class SelectAudioRecordingClickListener implements View.OnClickListener {
	final SelectAudioActivity activity;

	SelectAudioRecordingClickListener(SelectAudioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A null uri means nothing has been recorded, so there is nothing to play.
		if (activity.uri != null) {
			activity.playPreview(0);
		} else {
			activity.stopPreview();
		}
	}
}
