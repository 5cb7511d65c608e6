/*
 * Receives the point the user selected.
 */
package com.ixneren.common.android;

public interface PointListener {
	void onPointSelected(IntPoint point);
}
