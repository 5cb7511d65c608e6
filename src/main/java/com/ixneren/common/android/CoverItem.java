package com.ixneren.common.android;

import android.graphics.Bitmap;

/**
 * One cover of a CoverFlowView: its id and texts, where its image comes from (a drawable resource
 * or a file path, with an optional overlay drawable) and the loaded bitmap.
 */
public class CoverItem {
	public String id;
	public String title;
	public String subtitle;
	public int resId;
	public String path;
	public int overlayResId;
	/**
	 * Package-private, so only this package sets the bitmap and the load flags.
	 */
	Bitmap bitmap;
	boolean loadRequested;
	boolean loading;
}
