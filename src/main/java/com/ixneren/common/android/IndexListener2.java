package com.ixneren.common.android;

/**
 * Called with the new index when it changes.
 */
public interface IndexListener2 {
	void onIndexChanged(int index);
}
