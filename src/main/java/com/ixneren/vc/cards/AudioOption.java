package com.ixneren.vc.cards;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * One row of the sound list: key is the sound file path, value the sound id (null for the
 * recording), position the duration in ms and items the silence ranges.
 */
class AudioOption {
	String key;
	String value;
	int position;
	ArrayList items;
	View button;

	AudioOption(Context context) {
	}
}
