package com.ixneren.vc.android.common;

import com.ixneren.common.android.ViewIds;

/**
 * Resources of a picker screen: its title, its layout and the GridView in it that lists the
 * items.
 */
public class SelectItemConfig {
	public int titleId;
	public int layoutId;
	/**
	 * Id of the grid in layoutId; initialize casts the view it finds to GridView.
	 */
	public int gridId;
	public ViewIds titleBarConfig;
}
