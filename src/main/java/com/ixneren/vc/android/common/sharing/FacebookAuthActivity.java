/*
 * Gets a Facebook session before uploading. The stored session is restored, and if its a() check
 * passes the upload starts at once; otherwise a login activity is launched for a result.
 * completeLogin builds a Facebook upload request from the session's b() value, the media id and
 * the auto-post setting. It hands the request to the base class and finishes with RESULT_OK. A
 * cancelled login shows an error dialog instead.
 */
package com.ixneren.vc.android.common.sharing;

import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.android.facebook.ErrorDialog;
import com.ixneren.common.android.facebook.SessionStore;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.cards.FacebookLoginActivity;
import com.ixneren.vc.common.UploadRequest;
import com.ixneren.vc.common.UploadService;

/**
 * Activity which is used to get the facebook authentication token and 
 * finish the facebook upload
 */
public class FacebookAuthActivity extends UploadActivityBase {
	private com.a.a.e facebookSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		facebookSession = new com.a.a.e(AppConfig.facebookAppInfo.getName());
		SessionStore.restoreSession(facebookSession, this);

		if (facebookSession.a()) {
			completeLogin();
		} else {
			// Request code 2931 is what onActivityResult checks to recognise this login result.
			startActivityForResult(new Intent(this, FacebookLoginActivity.class), 2931);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		AnalyticsTracker.getInstance().startSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		AnalyticsTracker.getInstance().endSession(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2931){
			if (resultCode == RESULT_CANCELED){
				// With no result intent the dialog says "Cancelled"; otherwise it shows the
				// "login_error" extra.
				final String errorMessage = data == null ? "Cancelled" : data.getStringExtra("login_error");
				ErrorDialog.show(this, errorMessage, "Facebook Error", AppConfig.facebookErrorTitle);
			} else {
				// The session is reloaded from the store rather than read from the result intent.
				SessionStore.restoreSession(facebookSession, this);
				completeLogin();
			}
		}
	}

	private void completeLogin() {
		final String accessToken = facebookSession.b();
		boolean autoPost = AppConfig.autoPost;
		startUpload(new UploadRequest(null, null, null, accessToken, 
				mediaId, autoPost, UploadService.FACEBOOK, null, null));
		setResult(RESULT_OK);
		finish();
	}
}
