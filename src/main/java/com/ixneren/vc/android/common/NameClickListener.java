package com.ixneren.vc.android.common;

/**
 * Told when the user taps the name tab of an ActorView.
 */
public interface NameClickListener {
	/**
	 * No arguments: the listener must know which actor it belongs to.
	 */
	void onNameClicked();
}
