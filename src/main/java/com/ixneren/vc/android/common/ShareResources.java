package com.ixneren.vc.android.common;

import com.ixneren.common.android.ViewIds;

/**
 * Resources and activities of the share screen, filled in by the app's subclass of ShareActivity.
 */
public class ShareResources {
	/**
	 * Layout, title bar and close button of the share screen.
	 */
	public int layoutResId;
	public ViewIds titleBarId;
	public int titleResId;
	public int closeButtonId;

	/** The row of one service, and the header row that lists the links of finished uploads. */
	public int rowLayoutResId;
	public int headerLayout;
	public int linksPrefixResId;
	public int linksTextId;

	/**
	 * View ids inside rowLayoutResId.
	 */
	public int serviceIconId;
	public int statusIconId;
	public int statusTextId;
	public int progressBarId;

	/**
	 * Icons of a row, by service and by upload result.
	 */
	public int facebookIconResId;
	public int youtubeIconResId;
	public int attachmentIconResId;
	public int smsIconResId;
	public int uploadOkIconResId;
	public int uploadFailedIconResId;

	public int facebookUploadTextResId;
	public int youtubeUploadTextResId;
	public int attachmentTextResId;
	public int smsTextResId;
	public int shareTextResId;
	public int facebookPostTextResId;
	public int uploadingTextResId;
	public int uploadOkTextResId;
	public int uploadFailedTextResId;
	public int smsFailedTextResId;
	public int attachmentFailedTextResId;

	/**
	 * Strings of the messages sent and of the dialog that asks before uploading again.
	 */
	public int postMessageResId;
	public int emailSubjectResId;
	public int shareMessageResId;
	public int reuploadMessageResId;
	public int reuploadConfirmResId;
	public int reuploadCancelResId;

	/**
	 * Activities the share screen starts, one per way of sharing.
	 */
	public Class postActivity;
	public Class shareActivity;
	public Class attachActivity;
	public Class smsActivity;
	public Class youtubeUploadActivity;
	public Class facebookUploadActivity;
	public Class emailComposeActivity;
	public Class contactPickerActivity;
}
