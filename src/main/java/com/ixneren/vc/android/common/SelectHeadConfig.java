package com.ixneren.vc.android.common;

/**
 * Adds the first grid cell, which picks a photo from the gallery and opens selectFaceActivity
 * with it.
 */
public class SelectHeadConfig extends SelectItemConfig {
	/**
	 * Started with the photo picked from the gallery cell.
	 */
	public Class selectFaceActivity;
	/**
	 * String and drawable resources of the gallery cell's label and icon.
	 */
	public int galleryTextId;
	public int galleryIconId;
}
