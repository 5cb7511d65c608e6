/*
 * Mutable static settings shared by the sharing classes. FacebookAuthActivity reads the app info,
 * the error title and the auto-post flag from here.
 */
package com.ixneren.vc.android.common.sharing;

import com.ixneren.common.StringSource;

public class AppConfig {

	public static StringSource facebookAppInfo;

	public static int notLoggedInText;
	public static int loginText;
	public static int loggedInText;
	public static int logoutText;
	public static int facebookErrorTitle;
	public static boolean autoPost;
}
