package com.ixneren.common.android;

/**
 * Receives an integer value.
 */
interface ValueListener2{
	public void onValue(int value);
}
