package com.ixneren.vc.android.common;

import android.content.DialogInterface;

import com.ixneren.vc.common.UploadService;

/**
 * Dialog button handler that has the service it was built with shared by e-mail first.
 */
class DeleteItemClickListener implements DialogInterface.OnClickListener {

	final ShareActivity owner;
	private final UploadService item;

	DeleteItemClickListener(ShareActivity owner, UploadService item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		owner.shareByEmail(item);
	}
}
