/*
 * Callbacks that TwoFingerGestureDetector makes while a gesture changes and when it ends; values
 * are read from the detector.
 */
package com.ixneren.common.android;

public interface GestureListener {
	void onGestureEnded(TwoFingerGestureDetector detector);
	void onGestureUpdated(TwoFingerGestureDetector detector);
}
