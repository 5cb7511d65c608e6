package com.ixneren.common.android;

/**
 * Told the side a ToggleSwitchView switched to: 0 for the left, 1 for the right.
 */
public interface SideChangeListener{
	/**
	 * Only the new side is passed, not the one switched from.
	 */
	public void onSideChanged(int side);
}
