package com.ixneren.common.android;

/**
 * Told the cover that became the centred, focused one.
 */
public interface CoverFocusListener {
	/**
	 * Implementations receive the CoverItem itself, with its id and texts.
	 */
	void onCoverFocused(CoverItem item);
}
