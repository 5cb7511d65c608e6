package com.ixneren.vc.android.common.sharing;

/**
 * Auth token callback that forwards its events to the activity.
 *
 */
class AuthListenerAdapter extends AuthTokenCallback
{
	AuthListenerAdapter(YouTubeAccountActivity activity){
		super(activity);
	}
	@Override
	public void onAuthSuccess(YouTubeAccount account) {
		// Only forwards events; no state is stored here, unlike YouTubeAuthCallback.
		activity.onAuthSuccess(account);	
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
