/*
 * Lists the three states an upload can be in: running, finished, or failed.
 */
package com.ixneren.vc.android.common.actor;

public enum UploadState {
	UPLOADING,
	UPLOAD_OK,
	UPLOAD_FAILED
}
