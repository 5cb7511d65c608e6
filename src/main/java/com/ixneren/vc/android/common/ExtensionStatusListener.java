/*
 * Receives extension state changes; progress and throwable may be null.
 */
package com.ixneren.vc.android.common;

public interface ExtensionStatusListener {
	void onStatusChanged(String extensionId, ExtensionStatus status, Integer progress, Throwable throwable);
}
