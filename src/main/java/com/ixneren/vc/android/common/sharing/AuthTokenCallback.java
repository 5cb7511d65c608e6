package com.ixneren.vc.android.common.sharing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

/**
 * Class encapsulates the authentication callback.
 * The first call resolves the account and its token, the second call
 * receives the YouTube auth token.
 *
 */
abstract class AuthTokenCallback
 implements AccountManagerCallback<Bundle>
{
	AuthTokenCallback(YouTubeAccountActivity activity){
		super();
		this.activity = activity;
	}

	public abstract void onAuthSuccess(YouTubeAccount account);
	public abstract void onAuthError(Exception ex);
	public abstract void onAuthCanceled();
	@Override
	public void run(final AccountManagerFuture<Bundle> future) {
		// Holds the second token from the second round; the constructor receives it as the display
		// name.
		String finalAuthToken;
		try {
			final Bundle result = future.getResult();
			// If the result contains an intent. The user will have
			// to interact with the dialog so immediately fire the
			// auth cancelled event.
			if (result.containsKey(AccountManager.KEY_INTENT)) {
				onAuthCanceled();
			}				
			// No intent was returned, either we have a successful result
			// or need to make an additional call with the token.
			else {
				// If account has not been set then set it and acquire the auth token.
				if (account == null) {
					account = activity.findAccount(result.getString(AccountManager.KEY_ACCOUNT_NAME));
					authToken = result.getString(AccountManager.KEY_AUTHTOKEN);

					if (authToken != null) {
						activity.accountManager.getAuthToken(account, "YouTubeUser", null, activity, this, null);					
					}else {
						onAuthError(new AuthenticatorException());
					}
				}
				// Otherwise we have received the final auth token.
				else {
					finalAuthToken = result.getString(AccountManager.KEY_AUTHTOKEN);
					// An auth token longer than 100 characters is rejected as invalid.
					if (finalAuthToken != null && finalAuthToken.length() > 100) {
						onAuthError(new InvalidTokenException());
					}
					else {
						onAuthSuccess(new YouTubeAccount(account.name, authToken, finalAuthToken));
					}
				}
			}
		}
		catch(final OperationCanceledException e) {
			onAuthCanceled();
		}
		catch(final IOException e) {
			onAuthError(e);
		}
		catch(final AuthenticatorException e) {
			onAuthError(e);
		}
	}

	private Account account;
	private String authToken;

	/**
	 * encapsulate the parent activity.
	 */
	final YouTubeAccountActivity activity;
}
