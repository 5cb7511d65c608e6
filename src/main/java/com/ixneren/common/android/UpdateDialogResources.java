package com.ixneren.common.android;

/**
 * Resources shown by the update dialog.
 * 
 * @see UpdateChecker
 *
 */
public class UpdateDialogResources {
	/**
	 * The drawable resource id used as the icon of the update dialog.
	 */
	public int iconResId;
	/**
	 * The string resource id shown as the title of the update dialog.
	 */
	public int titleResId;
	/**
	 * The string resource id shown as the body of the update dialog.
	 */
	public int messageResId;
}
