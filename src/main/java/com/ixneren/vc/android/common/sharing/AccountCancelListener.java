/*
 * Removes dialog 0, the account list that AccountsCallback shows, and tells the activity that
 * authentication was cancelled.
 */
package com.ixneren.vc.android.common.sharing;

import android.content.DialogInterface;

class AccountCancelListener
 implements DialogInterface.OnCancelListener
{
	AccountCancelListener(YouTubeAccountActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.removeDialog(0);
		activity.onAuthCanceled();
	}
	
	/**
	 * encapsulate the parent activity.
	 */
	final YouTubeAccountActivity activity;
}
