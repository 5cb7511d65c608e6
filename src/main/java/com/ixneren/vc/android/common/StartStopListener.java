package com.ixneren.vc.android.common;

/**
 * Told when a touch starts on the actor (onStarted) or outside it (onStopped).
 */
public interface StartStopListener {
	void onStarted();
	void onStopped();
}
