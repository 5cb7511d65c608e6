/*
 * Dialog-style activity asking whether to show offers. It records a shown event on creation and
 * wires the Show and Not Now buttons to their listeners. Back presses are logged as "backPressed",
 * and the analytics session is bracketed by onStart and onStop.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.ixneren.common.android.AnalyticsFactory;

public class OfferDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.adslib_offer_dialog_activity);
		
		AnalyticsFactory.getAnalytics().trackEventWithParams("offerDialogShown");
		
		Button showButton = findViewById(ViewIds.show);
		showButton.setOnClickListener(new OfferDialogYesListener(this));
		
		Button notNowButton = findViewById(ViewIds.notNow);
		notNowButton.setOnClickListener(new OfferDialogNotNowListener(this));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back presses are logged under the same event name as the button actions, with
		// "backPressed" as the action.
		AnalyticsFactory.getAnalytics().trackEventWithParams("offerDialogAction", "Clicked", "backPressed");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with endSession in onStop, so each visible period of this activity is one
		// session.
		AnalyticsFactory.getAnalytics().startSession(this);	
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsFactory.getAnalytics().endSession(this);
	}
}
