package com.ixneren.vc.android.common;

import android.content.DialogInterface;

/**
 * Dialog button handler that starts the YouTube upload with no e-mail message.
 */
class YouTubeUploadClickListener implements DialogInterface.OnClickListener {

	final ShareActivity owner;

	YouTubeUploadClickListener(ShareActivity owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// Every button of the dialog starts the upload; whichButton is not checked.
		owner.startYouTubeUpload(null);
	}
}
