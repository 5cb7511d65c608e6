package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.common.android.facebook.LoginActivity;
import com.ixneren.vc.common.FacebookConfig;

/**
 * Passes this app's Facebook configuration to the shared login flow.
 */
public class FacebookLoginActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is not called directly; the base two-argument onCreate receives the saved state
		// instead.
		super.onCreate(savedInstanceState, FacebookConfig.getInstance());
	}
}
