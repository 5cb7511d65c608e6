package com.ixneren.common.android;

/**
 * Told the part of an ImageBarView that a tap selected.
 */
public interface ImageBarListener {
	/**
	 * The index lies in 0..count-1 because the view clamps it.
	 */
	void onIndexChanged(int index);
}
