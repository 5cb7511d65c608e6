package com.ixneren.common.android;

/**
 * View ids of a title bar, read by TitleBarController.
 */
public class ViewIds {
	public int backButtonId;
	public int titleId;
	public int progressBarId;
	public int iconStripId;

	/**
	 * The right-hand button id is taken in the bar's order, but the controller does not use it.
	 */
	public ViewIds(int backButtonId, int rightButtonId, int titleId, int progressBarId, int iconStripId) {
		this.backButtonId = backButtonId;
		this.titleId = titleId;
		this.progressBarId = progressBarId;
		this.iconStripId = iconStripId;
	}
}
