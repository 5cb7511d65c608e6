package com.ixneren.vc.android.common;

import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.common.UploadService;

/**
 * A null item marks the entry as a section header, not an upload row.
 */
class ListItem {
	
	UploadService item;
	UploadState state;
	boolean isHeader = false;
	
	public ListItem(UploadService item, UploadState state) {
		super();
		this.item = item;
		this.state = state;
		if (item == null) {
			this.isHeader = true;
		}
	}
}
