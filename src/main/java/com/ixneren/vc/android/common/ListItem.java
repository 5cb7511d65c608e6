package com.ixneren.vc.android.common;

import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.common.UploadService;

/**
 * A null service marks the entry as a section header, not an upload row.
 */
class ListItem {
	
	UploadService service;
	UploadState state;
	boolean isHeader = false;
	
	public ListItem(UploadService service, UploadState state) {
		super();
		this.service = service;
		this.state = state;
		if (service == null) {
			this.isHeader = true;
		}
	}
}
