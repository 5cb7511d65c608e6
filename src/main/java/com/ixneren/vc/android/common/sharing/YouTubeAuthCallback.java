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
	}
	
	@Override
	public void onAuthSuccess(YouTubeAccount youtubeAccount) {
		// The account is stored before the preferences write, and the listener is called last.
		activity.authResult = youtubeAccount;
		activity.preferences
        .edit()
        .putString("yt_user_account", activity.authResult.email)
        .putString("yt_username", activity.authResult.displayName)
        .commit();
		activity.onAuthSuccess(activity.authResult);		
	}

	@Override
	public void onAuthError(Exception ex) {
		activity.onAuthError(ex);		
	}

	@Override
	public void onAuthCanceled() {
		activity.onAuthCanceled();
	}
}
