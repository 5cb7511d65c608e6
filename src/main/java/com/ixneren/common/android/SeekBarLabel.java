/*
 * Holds one label's text and drawing position for a LongSeekBar.
 */
package com.ixneren.common.android;

class SeekBarLabel {
	final LongSeekBar bar;
	String label;
	float x;
	float y;
	
	SeekBarLabel(LongSeekBar bar) {
		this.bar = bar;
	}
}
