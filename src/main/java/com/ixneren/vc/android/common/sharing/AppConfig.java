package com.ixneren.vc.android.common.sharing;

import com.ixneren.common.AppCredentials;

public class AppConfig {

	/**
	 * Static settings that must be set before the sharing activities run; they start as null, 0 or
	 * false.
	 */
	public static AppCredentials facebookAppInfo;

	public static int settingA;
	public static int settingB;
	public static int settingC;
	public static int settingD;
	public static int facebookErrorTitle;
	public static boolean autoPost;
}
