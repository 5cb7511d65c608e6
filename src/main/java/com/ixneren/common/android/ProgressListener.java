/*
 * Callback interface that receives an integer progress value from its source.
 */
package com.ixneren.common.android;

public interface ProgressListener {
	public void onProgress(int progress);
}
