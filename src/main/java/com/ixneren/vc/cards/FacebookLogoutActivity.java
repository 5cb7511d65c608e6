package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.common.android.facebook.BaseFacebookLogoutActivity;
import com.ixneren.vc.common.FacebookConfig;

/**
 * Passes this app's Facebook configuration to the shared logout flow.
 */
public class FacebookLogoutActivity extends BaseFacebookLogoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, FacebookConfig.getInstance());
	}
		
}
