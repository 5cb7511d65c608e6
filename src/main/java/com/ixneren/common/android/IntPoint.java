/*
 * A mutable pair of integer coordinates, used by icon items and point listeners.
 */
package com.ixneren.common.android;

public class IntPoint {
	int x;
	int y;
	
	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

}
