package com.ixneren.common.android;

/**
 * Plain state of one item in a FilterBar. The name starts as null.
 */
class FilterBarItem {
	float startX;
	float textX;
	float endX;
	String name;
	int index;
	final FilterBar bar; 
	
	public FilterBarItem(FilterBar bar, int index) {
		this.bar = bar;
		this.name = null;
		this.index = index;
	}
}
