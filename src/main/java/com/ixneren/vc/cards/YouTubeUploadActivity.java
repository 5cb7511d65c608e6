/*
 * Uploads a movie to YouTube through YouTubeAccountActivity, after first filling that shared
 * upload code's static settings with this app's strings and networking service class.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.sharing.Config;
import com.ixneren.vc.android.common.sharing.UploadResources;
import com.ixneren.vc.android.common.sharing.YouTubeAccountActivity;

/**
 * Uploads the movie given by "mid" to YouTube with a Google account of the device.
 */
public class YouTubeUploadActivity extends YouTubeAccountActivity {

	static {
		// The static block sets these before any instance is created, so every upload screen
		// shares them.
		UploadResources.uploadingMessageResId = R.string.upload_progress;
		UploadResources.serviceClass = BackgroundNetworkingService.class;

		Config.authPromptResId = R.string.yt_choose_account;
		Config.addAccountResId = R.string.yt_add_account;
		Config.retryResId = R.string.retry;
		Config.cancelResId = android.R.string.cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInitializer.initializeFromActivity(this);
	}
}
