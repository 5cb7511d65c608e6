package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.common.android.facebook.BaseFacebookLoginActivity;
import com.ixneren.vc.common.FacebookConfig;

/**
 * Passes this app's Facebook configuration to the shared login flow.
 */
public class FacebookLoginActivity extends BaseFacebookLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is not called directly; the base initialize receives the saved state
		// instead.
		super.initialize(savedInstanceState, FacebookConfig.getInstance());
	}
}
