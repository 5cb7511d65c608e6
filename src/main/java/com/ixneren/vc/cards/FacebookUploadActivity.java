/*
 * Facebook upload screen built on FacebookAuthActivity. Its static initializer writes this app's
 * string and drawable ids, networking service class, auto-post setting and Facebook config into
 * static fields of UploadResources and AppConfig once, when the class loads. onCreate then runs
 * the base setup before app initialization.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.sharing.AppConfig;
import com.ixneren.vc.android.common.sharing.FacebookAuthActivity;
import com.ixneren.vc.android.common.sharing.UploadResources;
import com.ixneren.vc.common.FacebookConfig;

public class FacebookUploadActivity extends FacebookAuthActivity {

	 static {
		 UploadResources.serviceNotReadyMessageResId = R.string.error_notification_service_not_ready;
		 UploadResources.uploadingMessageResId = R.string.upload_progress;
		 // The upload work runs through this service class.
		 UploadResources.serviceClass = BackgroundNetworkingService.class;
		 
		 AppConfig.notLoggedInText = R.string.fb_not_logged_in;
		 AppConfig.loginText = R.string.fb_login;
		 AppConfig.loggedInText = R.string.fb_logged_in;
		 AppConfig.logoutText = R.string.fb_logout;
		 
		 AppConfig.facebookErrorTitle = R.drawable.facebook_icon;
		 // Auto-posting follows whether extensions are enabled. It is read once, when the class
		 // initializes, which may be before AppInitializer has set the registry.
		 AppConfig.autoPost = new CardsConfig().isExtensionsEnabled();
		 // The same FacebookConfig instance used by the login and logout screens.
		 AppConfig.facebookAppInfo = FacebookConfig.getInstance();
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the other activities, app initialization runs after super.onCreate.
		AppInitializer.initializeFromActivity(this);
	}
}
