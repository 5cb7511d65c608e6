package com.ixneren.vc.android.common.sharing;

import android.content.DialogInterface;

class AccountSelectListener
 implements DialogInterface.OnClickListener
{
	AccountSelectListener(YouTubeAccountActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Remove the dialog.
		activity.removeDialog(0);
		// Indexes past the account list are taken as the extra cancel entry the dialog adds after
		// the accounts.
		if (which < activity.accounts.size()) {
			activity.authenticate(activity.accounts.get(which));
		}
		else {//cancel was selected.
			activity.cancelAccountSelection();
		}
	}
	
	/**
	 * encapsulate the parent activity.
	 */
	final YouTubeAccountActivity activity;
}
