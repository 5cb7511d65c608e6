package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.sharing.ShareActivity;
import com.ixneren.vc.android.common.sharing.ShareSettings;

/**
 * Opened from the upload notifications and the share rows: offers the uploaded movie's link to
 * the apps that send it, or handles the upload error given in "eid".
 */
public class OnServerVideoReadyActivity extends ShareActivity {

	static {
		// These are set in a static block, so they are in place before any instance is created or
		// ShareActivity's onCreate runs.
		ShareSettings.shareSubjectFormat = R.string.default_share_subject;
		ShareSettings.shareTextPrefix = R.string.default_share_message;
		ShareSettings.shareActivity = FilteredActionChooser.class;
		ShareSettings.facebookRetryTitle = R.string.video_error_uploading_title;
		ShareSettings.facebookRetryMessage = R.string.video_error_uploading_text;
		ShareSettings.facebookRetryConfirm = R.string.retry;
		ShareSettings.facebookRetryCancel = android.R.string.cancel;
		ShareSettings.facebookRetryActivity = FacebookUploadActivity.class;
		ShareSettings.videoViewActivity = EditMovieActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// App setup runs before ShareActivity's own onCreate.
		AppInitializer.initializeFromActivity(this);
		super.onCreate(savedInstanceState);
	}
}
