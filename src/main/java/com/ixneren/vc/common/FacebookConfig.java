/*
 * Singleton StringSource that returns a fixed application id string from getName and the
 * permission names array from getNames. Every caller of getInstance shares the one instance, which
 * is created eagerly.
 */
package com.ixneren.vc.common;

import com.ixneren.common.StringSource;

public class FacebookConfig implements StringSource {
	
	/**
	 * Public and mutable; getNames returns this same array.
	 */
	public static String[] PERMISSIONS = { "video_upload", "user_photos", "user_photo_video_tags", "publish_stream",
		"offline_access", "friends_about_me", "friends_birthday", "friends_religion_politics" };

	private static FacebookConfig INSTANCE = new FacebookConfig();
	
	public static FacebookConfig getInstance() {
		return INSTANCE;
	}
	
	@Override
	public String getName() {
		return "YOUR_FACEBOOK_APP_ID";
	}
	
	@Override
	public String[] getNames() {
		return PERMISSIONS;
	}

}
