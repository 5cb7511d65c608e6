/*
 * Pairs an upload state with its timestamp in milliseconds, which defaults to 0.
 */
package com.ixneren.vc.android.common.actor;

class UploadRecord {
	UploadState state;
	long time = 0;
	
	UploadRecord() {
		
	}
	
	UploadRecord (UploadState state, long time) {
		this.state = state;
		this.time = time;
	}
}
