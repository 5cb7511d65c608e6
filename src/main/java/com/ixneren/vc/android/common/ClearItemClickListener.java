package com.ixneren.vc.android.common;

import android.content.DialogInterface;

/**
 * Dialog button handler that passes null to deleteItems.
 */
class ClearItemClickListener implements DialogInterface.OnClickListener {

	final ShareActivity owner;

	ClearItemClickListener(ShareActivity owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		owner.deleteItems(null);
	}
}
