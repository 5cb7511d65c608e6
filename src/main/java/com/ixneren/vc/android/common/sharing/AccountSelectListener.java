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
		// Indexes past the account list are taken as the extra add-account entry the dialog adds
		// after the accounts.
		if (which < activity.accounts.size()) {
			activity.requestAuthToken(activity.accounts.get(which));
		}
		else {//add account was selected.
			activity.requestNewAccount();
		}
	}
	
	/**
	 * encapsulate the parent activity.
	 */
	final YouTubeAccountActivity activity;
}
