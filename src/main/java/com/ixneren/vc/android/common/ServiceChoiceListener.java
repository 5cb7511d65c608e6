/*
 * Handles the choice made in ShareActivity's long-press dialog for an uploaded row. Entry 0 opens
 * the share screen for the row. Any other entry starts a new upload: to Facebook for a Facebook
 * row, otherwise to YouTube with no mail message.
 */
package com.ixneren.vc.android.common;

import android.content.DialogInterface;

import com.ixneren.vc.common.UploadService;

class ServiceChoiceListener implements DialogInterface.OnClickListener {
	final ShareActivity activity;
	private final ListItem item;
	
	ServiceChoiceListener(ShareActivity activity, ListItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.startShareActivity(item);
		} else if (item.service == UploadService.FACEBOOK){
			activity.startFacebookUpload();
		} else {
			activity.startYouTubeUpload(null);
		}
	}
}
