/*
 * Handles an account manager result bundle that names an account. The account is looked up in the
 * activity and a token request is started for it. Cancellation goes to onAuthCanceled, and any
 * other exception clears the activity's auth result before the error is reported.
 */
package com.ixneren.vc.android.common.sharing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

/**
 * Auth result callback.
 */
class AuthResultCallback 
 implements AccountManagerCallback<Bundle>
{
    AuthResultCallback(YouTubeAccountActivity activity){
    	super();
    	this.activity = activity;
    }
	@Override
	public void run(final AccountManagerFuture<Bundle> future) {
		try {
			final Bundle result = future.getResult();
			final Account account = activity.findAccount(result.getString(AccountManager.KEY_ACCOUNT_NAME));
			activity.requestAuthToken(account);
		}
		catch(final OperationCanceledException e) {
			activity.onAuthCanceled();
		}
		catch (Exception e) {
			activity.authResult = null;
			activity.onAuthError(e);
		}
	}
	/**
	 * encapsulate the parent activity.
	 */
	final YouTubeAccountActivity activity;	
}
