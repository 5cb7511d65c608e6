package com.ixneren.common.android;

/**
 * Told the group a tap opens in the overview, and the item a tap selects in an open group.
 */
public interface GalleryListener {
	void onGroupSelected(ItemGroup group);
	/**
	 * This overloads WheelListener's onItemSelected(int, int), and the parameter types tell the
	 * two apart.
	 */
	void onItemSelected(ImageItem item);
}
