package com.ixneren.common.android;

/**
 * Told the focused cover when a tap on it selects it.
 */
public interface CoverSelectListener {
	void onCoverSelected(CoverItem item);
}
