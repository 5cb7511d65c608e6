package com.ixneren.common.android;

/**
 * Callbacks fired when a group's items finish loading and when each single item loads.
 */
public interface ItemListener {
	void onItemsLoaded(ItemGroup group);
	void onItemLoaded(ImageItem item);
}
