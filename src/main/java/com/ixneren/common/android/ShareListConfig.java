package com.ixneren.common.android;

/**
 * What a ShareActivity shows: its layout, the row layout with its icon and title views, its title,
 * the title bar's view ids, and the activity that the one redirected target opens.
 */
public class ShareListConfig {
	public int layoutId;
	public int iconViewId;
	public int itemLayoutId;
	public int titleViewId;
	public ViewIds viewIds;
	public int titleResId;
	/**
	 * Raw Class: any activity type can be set here.
	 */
	public Class activityClass;
}
