package com.ixneren.vc.android.common.mail;

/**
 * Layout, view ids, strings and recipient adapter of the compose screen, filled in by the app's
 * subclass of BaseComposeActivity.
 */
public class ComposeConfig {
	public int layoutRes;

	public int toId;
	public int subjectId;
	public int messageId;
	public int videoNameId;
	public int thumbnailId;
	public int sendId;
	/**
	 * Ids of the recipient, subject and message fields, video name, thumbnail and buttons, all
	 * inside layoutRes.
	 */
	public int discardId;

	/**
	 * Title and message of the dialog that refuses the recipients.
	 */
	public int errorTitleRes;
	public int errorMessageRes;

	/**
	 * Suggests addresses as the recipients are typed.
	 */
	public RecipientAdapter recipientAdapter;
}
