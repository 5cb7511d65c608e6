package com.ixneren.common.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar that SeekBarLabel labels.
 */
public class LongSeekBar extends SeekBar {
	/**
	 * The (Context, AttributeSet) constructor is the one layout inflation calls.
	 */
	public LongSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
