/*
 * Forwards download events for one extension to ExtensionManager and records how the download
 * ended. Progress callbacks become DOWNLOADING notifications that carry the value, and state
 * callbacks become VERIFYING. Both are skipped when extensionId is null. succeeded and error hold
 * the outcome for the code that ran the download.
 */
package com.ixneren.vc.android.common;

import com.ixneren.common.android.DownloadListener;

import java.io.IOException;

class DownloadCallback implements DownloadListener {
	final ExtensionManager manager;
	boolean succeeded;
	IOException error;
	String extensionId;
	
	@Override
	public void onSuccess(Object obj) {
		// The result must be a String; any other type fails this cast with ClassCastException.
		onSuccess((String) obj);
	}

	public DownloadCallback(ExtensionManager manager, String extensionId) {
		this.manager = manager;
		succeeded = false;
		error = null;
		this.extensionId = extensionId;
		
	}
	@Override
	public void onError(Throwable throwable) {
		// Only the message is kept, so the original throwable's type and stack trace are not
		// attached to this IOException.
		error = new IOException(throwable.getMessage());
		succeeded = false;
	}
	
	public void onSuccess(String result) {
		succeeded = true;		
	}
	
	@Override
	public void onProgress(int progress) {
		if (extensionId != null) {
			manager.notifyStateChanged(extensionId, ExtensionStatus.DOWNLOADING, progress, null);
		}
	}
	@Override
	public void onStateChanged(int progress) {
		// The argument is ignored: every state change is reported as VERIFYING, with no progress
		// value.
		if (extensionId != null) {
			manager.notifyStateChanged(extensionId, ExtensionStatus.VERIFYING, null, null);
		}
	}
}
