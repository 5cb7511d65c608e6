/*
 * A plain holder for a laid-out area's edges and size, in integers.
 */
package com.ixneren.common.android;

public class LayoutMetrics {
	int top;
	int left;
	int right;
	int bottom;
	int width;
	int height;
}
