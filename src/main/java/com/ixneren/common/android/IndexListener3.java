package com.ixneren.common.android;

/**
 * Receives a selected index.
 */
public interface IndexListener3{
	public void onIndex(int index);
}
