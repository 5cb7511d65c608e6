package com.ixneren.common.android;

/**
 * Plain holder for an item's edge coordinates, view ids, count and the activity class to open.
 */
public class ItemInfo {
	public int left;
	public int right;
	public int top;
	public int bottom;
	public ViewIds viewIds;
	public int count;
	public Class activityClass;
}
