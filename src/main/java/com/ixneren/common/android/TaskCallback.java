package com.ixneren.common.android;

/**
 * Receives the progress, the result or the error of a background task.
 */
public interface TaskCallback<T> extends ProgressListener {
	/**
	 * Sets the upper bound that the reported progress counts toward.
	 */
	public void onProgressMax(int progress);
	public void onResult(T result);
	public void onError(Throwable e);
}
