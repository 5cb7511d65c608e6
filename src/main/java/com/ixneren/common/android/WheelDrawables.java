package com.ixneren.common.android;

/**
 * The drawable ids of a WheelView: the background over its whole face and the overlay on the
 * selected row.
 */
public class WheelDrawables{
	/**
	 * Package-private: only code in this package sets these.
	 */
	int backgroundResId;
	int overlayResId;
}
