package com.ixneren.vc.android.common.sharing;

/**
 * Resource ids and activities of the sharing ShareActivity, to be set by the application before
 * use.
 */
public class ShareSettings {
	/**
	 * Format with one %s, the app name.
	 */
	public static int shareSubjectFormat;
	/**
	 * Put before the video's link.
	 */
	public static int shareTextPrefix;
	/**
	 * Receives the subject, text and link of a finished upload.
	 */
	public static Class shareActivity;
	/**
	 * Shows the movie given by "mid".
	 */
	public static Class videoViewActivity;

	/**
	 * Title, message and button texts of the dialog that offers to retry a failed Facebook upload.
	 */
	public static int facebookRetryMessage;
	public static int facebookRetryTitle;
	public static int facebookRetryCancel;
	public static int facebookRetryConfirm;
	/**
	 * Uploads the movie given by "mid" to Facebook again.
	 */
	public static Class facebookRetryActivity;
}
