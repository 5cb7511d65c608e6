/*
 * Stages reported to ExtensionStatusListener while an extension is downloaded, verified and
 * installed, or fails.
 */
package com.ixneren.vc.android.common;

public enum ExtensionStatus {
	DOWNLOADING,
	DOWNLOADED,
	VERIFYING,
	INSTALLING,
	INSTALLED,
	ERROR;
}
