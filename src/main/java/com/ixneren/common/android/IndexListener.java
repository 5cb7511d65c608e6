package com.ixneren.common.android;

/**
 * Callback receiving a chosen index.
 */
public interface IndexListener {
	void onSelected(int index);
}
