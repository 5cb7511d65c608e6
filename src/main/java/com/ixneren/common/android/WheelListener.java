package com.ixneren.common.android;

/**
 * Told the column a touch went to, and the item a column stopped on.
 */
public interface WheelListener{
	public void onColumnTouched(int column);
	/**
	 * index is the item's position within that column.
	 */
	public void onItemSelected(int column, int index);
}
