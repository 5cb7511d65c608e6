package com.ixneren.common.android;

/**
 * Gets told when the selected index or the visible range changes.
 */
public interface SelectionListener{
	public void onIndexChanged(int index);
	public void onRangeChanged(int first, int last);
}
