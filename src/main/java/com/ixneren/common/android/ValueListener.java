package com.ixneren.common.android;

/**
 * Called with the new value when it changes.
 */
public interface ValueListener {
	void onValueChanged(int value);
}
