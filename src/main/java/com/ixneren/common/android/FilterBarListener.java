package com.ixneren.common.android;

/**
 * Receives the string resource id of the item chosen in a FilterBar.
 */
public interface FilterBarListener {
	/**
	 * The example screen turns the id into text with getString.
	 */
	void onSelected(int nameResId);
}
