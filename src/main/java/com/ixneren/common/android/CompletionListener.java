/*
 * A callback with no arguments that signals some work has finished.
 */
package com.ixneren.common.android;

public interface CompletionListener {
	
	void onComplete();
}
