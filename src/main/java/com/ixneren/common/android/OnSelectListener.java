package com.ixneren.common.android;

/**
 * Single-method callback taking the CoverItem concerned.
 */
public interface OnSelectListener {
	void onLoaded(CoverItem item);
}
