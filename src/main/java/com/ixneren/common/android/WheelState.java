/*
 * Plain holder for a wheel's values, selection, scroll offset, left and right.
 */
package com.ixneren.common.android;

import java.util.ArrayList;

class WheelState{
	public WheelState(){
		values = WheelView.emptyList;
	}
	ArrayList values;
	int selected;
	float scrollOffset;
	int left;
	int right;
}
