package com.ixneren.vc.android.common.sharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixneren.common.StringUtils;
import com.ixneren.common.android.AppInfo;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.common.UploadService;

/**
 * Main activity class for the sharing engine. Depending on the intent
 * extras it opens the video view, shows an upload error, or launches
 * the share dialog.
 *
 */
public class ShareActivity extends Activity implements DialogInterface.OnDismissListener {
	/** upload service the movie was shared to */
	private UploadService shareSource;
	/** video id which is taken from an external intent call */
	private String shareVideoId;

	/** Unique ID for the chosen movie */
	String movieId;

	/** error id reported for the upload */
	private String errorId;

	/**
	 * whether to open the video view directly
	 */
	private boolean processing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras, or this line throws.
		final Bundle extras = getIntent().getExtras();
		errorId = extras.getString("eid");
		movieId = extras.getString("mid");
		final String sourceStr = extras.getString("sid");
		if (sourceStr != null) {
			shareSource = UploadService.valueOf(sourceStr);
		}
		shareVideoId = extras.getString("svid");
		processing = extras.getBoolean("proc");
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.getInstance().startSession(this);

		// Order matters: the processing flag wins over the error ID, which wins over the normal
		// share.
		if (processing) {
			openVideoView();
		} else if (errorId != null && !errorId.equals("")) {
			showErrorOrFacebookDialog();
		} else {
			launchShareIntent();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		AnalyticsTracker.getInstance().endSession(this);
	}

	private void launchShareIntent() {
		final String appName = AppInfo.getAppName(ShareActivity.this);
		// If the app name is missing, "I" is used as the subject argument.
		final String appNameString = (appName == null ? "I" : appName);
		final String link = UploadService.buildUrl(
				shareSource, shareVideoId);
		final String title = String.format(
				getString(ShareSettings.shareSubjectFormat), appNameString);
		final String text = getString(ShareSettings.shareTextPrefix) + " " + link;
		final String thumbfileName = MovieFiles
				.getThumbnailPath(movieId);
		final Intent shareIntent = new Intent(this, ShareSettings.shareActivity);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.putExtra("tiu", thumbfileName);
		shareIntent.putExtra("li", link);
		// The "fr" extra is a pipe-separated list of package or app names handed to the share
		// activity.
		shareIntent.putExtra("fr", "com.facebook|Gmail|com.twitter|com.android.mms");
		shareIntent.putExtra(
				"tl",
				ResourceDatabase.getInstance().getMovie(movieId).getName());
		//source name in the format expected by the share activity
		shareIntent.putExtra("sr", StringUtils.capitalizeWords(shareSource.name()));
		startActivity(shareIntent);
		finish();
	}

	private void showErrorOrFacebookDialog() {
		// An expired YouTube token resets the stored expiry to 0, so the next upload requests a
		// new token.
		if(errorId.equals("ERR_YOUTUBE_TOK_EXP")){
			YouTubeAccountActivity.saveExpiry(
					PreferenceManager.getDefaultSharedPreferences(this), 0L);
		}

		// The Facebook retry dialog needs a message ID; any other error just opens the video view.
		if (shareSource != null && shareSource == UploadService.FACEBOOK && movieId != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(ShareSettings.facebookRetryMessage));
			builder.setTitle(ShareSettings.facebookRetryTitle);
			builder.setNegativeButton(ShareSettings.facebookRetryCancel, null);
			builder.setPositiveButton(ShareSettings.facebookRetryConfirm, new ShareDialogListener(this));			
			final AlertDialog dialog = builder.create();
			// Dismissing the dialog by either button or by back finishes this activity.
			dialog.setOnDismissListener(this);
			dialog.show();
		} else {
			openVideoView();
		}
	}

	/**
	 * Opens the video view for the movie.
	 */
	private void openVideoView() {
		final Intent intent = new Intent(this, ShareSettings.videoViewActivity);
		intent.putExtra("mid", movieId);
		startActivity(intent);
		finish();
	}

	/**
	 * Respond on dialog dismiss event. in this case, just close this activity.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
