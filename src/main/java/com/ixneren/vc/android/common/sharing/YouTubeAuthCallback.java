package com.ixneren.vc.android.common.sharing;

/**
 * Authentication callback that stores the account into the preferences
 * in case of success and forwards results to the activity.
 * 
 */
class YouTubeAuthCallback extends AuthTokenCallback 
{
	YouTubeAuthCallback(
			YouTubeAccountActivity activity)
	{
		super(activity);
		this.activity3 = activity;
	}
	
	@Override
	public void onAuthSuccess(YouTubeAccount youtubeAccount) {
		// The account is stored before the preferences write, and the listener is called last.
		activity3.authResult = youtubeAccount;
		activity3.preferences
        .edit()
        .putString("yt_user_account", activity3.authResult.email)
        .putString("yt_username", activity3.authResult.displayName)
        .commit();
		activity3.onAuthSuccess(activity3.authResult);		
	}

	@Override
	public void onAuthError(Exception ex) {
		activity3.onAuthError(ex);		
	}

	@Override
	public void onAuthCanceled() {
		activity3.onAuthCanceled();
	}
	final YouTubeAccountActivity activity3;
}
