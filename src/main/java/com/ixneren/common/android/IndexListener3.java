package com.ixneren.common.android;

/**
 * Receives a selected index.
 */
interface IndexListener3{
	public void onIndex(int index);
}
