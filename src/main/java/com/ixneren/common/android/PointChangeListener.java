/*
 * Receives a changed point, together with whether the change came from a user action.
 */
package com.ixneren.common.android;

public interface PointChangeListener {
	void onPointChanged(IntPoint point, boolean fromUserAction);
}
