package com.ixneren.common.android;

/**
 * Resources shown by the update dialog.
 * 
 * @see UpdateChecker
 *
 */
public class VersionInfo {
	/**
	 * The drawable resource id used as the icon of the update dialog.
	 */
	public int majorVersion;
	/**
	 * The string resource id shown as the title of the update dialog.
	 */
	public int minorVersion;
	/**
	 * The string resource id shown as the body of the update dialog.
	 */
	public int buildVersion;
}
