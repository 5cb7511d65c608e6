package com.ixneren.vc.android.common;

import android.content.DialogInterface;

import com.ixneren.vc.common.UploadService;

/**
 * Dialog button handler that has the service it was built with shared by e-mail first.
 */
class EmailShareClickListener implements DialogInterface.OnClickListener {

	final ShareActivity owner;
	private final UploadService service;

	EmailShareClickListener(ShareActivity owner, UploadService service) {
		this.owner = owner;
		this.service = service;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// whichButton is not read, so every button of the dialog shares by e-mail.
		owner.shareByEmail(service);
	}
}
