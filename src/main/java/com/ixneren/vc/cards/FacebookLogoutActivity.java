/*
 * Facebook logout screen that passes the shared FacebookConfig to the base logout activity's
 * two-argument onCreate.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.common.android.facebook.LogoutActivity;
import com.ixneren.vc.common.FacebookConfig;

public class FacebookLogoutActivity extends LogoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, FacebookConfig.getInstance());
	}
		
}
