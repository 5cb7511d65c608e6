package com.ixneren.common.android;

/**
 * Layout, view and string resource ids of the feedback screen, filled in by the app and read by
 * FeedbackActivity. A null titleBarLayout means the screen uses the window title.
 */
public class FeedbackLayout {
	/**
	 * Fields left unset stay 0, which is never a valid resource id.
	 */
	public int layoutId;
	public int titleRes;
	public ViewIds titleBarLayout;

	public int firstButtonId;
	public int secondButtonId;
	public int thirdButtonId;

	public int subscriptionViewId;
	public int subscriptionTitleRes;
	public int noThanksButtonId;
	public int subscribeButtonId;

	public int descriptionViewId;
	public int bugDescriptionRes;
	public int ideaDescriptionRes;

	public int formViewId;
	public int bugTitleRes;
	public int ideaTitleRes;

	public int includeInfoTextRes;
	public int thanksMessageRes;

	public int messageFieldId;
	public int includeInfoCheckBoxId;
	public int submitButtonId;
}
