package com.ixneren.vc.android.common;

/**
 * Called once when the user taps the element that closes or leaves the current view.
 */
public interface DismissCallback {
	void onDismissed();
}
