/*
 * Names the four draggable points that set the mouth outline.
 */
package com.ixneren.vc.android.export;

public enum Handle {
	LEFT,
	RIGHT,
	CENTER_TOP,
	CENTER_BOTTOM
}
