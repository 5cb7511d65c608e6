/*
 * Receives the result of the account list query. It copies the accounts into the activity's list
 * and shows dialog 0 so the user can pick one. Cancellation and I/O or authenticator failures are
 * forwarded to the activity instead. Whatever the outcome, an open loading dialog is dismissed and
 * cleared in finally.
 */
package com.ixneren.vc.android.common.sharing;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A Callback which is called when accounts list is queried.
 *
 */
class AccountsCallback 
implements AccountManagerCallback<Account[]>
{
	AccountsCallback(YouTubeAccountActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void run(final AccountManagerFuture<Account[]> future) {
		try {
			synchronized (this) {
				final Account[] result = future.getResult();
				// A fresh list replaces any earlier one before the dialog opens, since the
				// selection listener looks up the chosen account by its position in this list.
				activity.accounts = new ArrayList<Account>();
				Collections.addAll(activity.accounts, result);
				activity.showDialog(0);	    
			}
		}
		catch(final OperationCanceledException e) {
			activity.onAuthCanceled();		
		}
		catch (final IOException e) {
			activity.onAuthError(e);			
		}
		catch (final AuthenticatorException e) {
			activity.onAuthError(e);			
		}		
		finally {
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
				activity.loadingDialog = null;
			}
		}
	}
	
	private final YouTubeAccountActivity activity;
}
