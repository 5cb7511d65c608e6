/*
 * Lets a caller start and stop an action and poll its integer progress.
 */
package com.ixneren.common.android;

public interface ActionCallback {
	public void start();
	public void stop();
	public int getProgress();
}
