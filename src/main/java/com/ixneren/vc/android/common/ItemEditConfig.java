package com.ixneren.vc.android.common;

import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.ViewIds;

/**
 * Resources of the screen that frames a face in a photo. The five icons zoom out, zoom in,
 * rotate left, rotate right and finish, in this order; targetActivity gets the framing.
 */
public class ItemEditConfig {
	public int titleId;
	public int layoutId;
	public int frameId;
	/** The tip drawn over the photo. */
	public int tipId;
	/** The gesture help shown when the screen opens. */
	public int hintResId;
	/**
	 * ItemEditActivity compares these by reference, so each icon must be a distinct object.
	 */
	public IntPoint zoomOutIcon;
	public IntPoint zoomInIcon;
	public IntPoint rotateLeftIcon;
	public IntPoint rotateRightIcon;
	public IntPoint doneIcon;
	public ViewIds toolbarConfig;
	/**
	 * Opened for result with path, customizationId and the framing extras.
	 */
	public Class targetActivity;
}
