/*
 * Callback that Movie runs after every setUploadState call, including timeouts.
 */
package com.ixneren.vc.android.common.actor;

public interface MovieChangeListener {
	public void onChanged();
}
