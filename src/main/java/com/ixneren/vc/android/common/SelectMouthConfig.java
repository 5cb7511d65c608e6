package com.ixneren.vc.android.common;

import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.ViewIds;
import com.ixneren.vc.android.export.AccessoryResolver;

/**
 * Resources of the screen that places the mouth on a photo head: undoIcon undoes the last
 * move, doneIcon goes on to teethActivity.
 */
public class SelectMouthConfig {
	public int titleId;
	public int layoutId;
	public int frameId;
	public int tipId;
	/**
	 * SelectMouthActivity compares the clicked point with these objects by reference.
	 */
	public IntPoint undoIcon;
	public IntPoint doneIcon;
	public ViewIds titleBarConfig;
	public AccessoryResolver mouthStyle;
	public Class teethActivity;
}
