package com.ixneren.common.android;

/**
 * Single-method callback taking the CoverItem concerned.
 */
public interface OnFocusChangeListener {
	void onLoaded(CoverItem item);
}
