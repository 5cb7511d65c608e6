package com.ixneren.vc.cards;

import android.view.View;

/**
 * Plays the preview of the sound at the given index when its row is clicked.
 */
class SelectAudioItemClickListener implements View.OnClickListener {
	final SelectAudioActivity activity;
	private final int index;

	SelectAudioItemClickListener(SelectAudioActivity activity, int index) {
		this.activity = activity;
		// The index is fixed when the row is built and must match the row's place in the list.
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.playPreview(index);
	}
}
