/*
 * Per-item data for a FilterBar: start, text and end x positions, a name and a string resource id.
 */
package com.ixneren.common.android;

class FilterBarItem {
	float startX;
	float textX;
	float endX;
	String name;
	int nameResId;
	final FilterBar bar; 
	
	public FilterBarItem(FilterBar bar, int nameResId) {
		this.bar = bar;
		this.name = null;
		this.nameResId = nameResId;
	}
}
