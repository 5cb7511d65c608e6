package com.ixneren.vc.cards;

import android.content.Context;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * One row of the sound list: the sound id is null for the recording.
 */
class AudioOption {
	String path;
	String soundId;
	/**
	 * Length of the sound, in milliseconds.
	 */
	int durationMs;
	ArrayList silenceRanges;
	/**
	 * Radio button of this row in the list.
	 */
	RadioButton button;

	AudioOption(Context context) {
	}
}
