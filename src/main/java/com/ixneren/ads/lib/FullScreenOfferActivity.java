/*
 * Shows the next full-screen offer from OfferManager as an image decoded from the local file path
 * in fullScreenUrl, and records a "Shown" analytics event. Tapping the image opens the offer; the
 * back button closes the activity.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Logger;

public class FullScreenOfferActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.adslib_full_screen_offer_activity);
		
		Offer offer = OfferManager.getInstance().nextOffer();
		AnalyticsFactory.getAnalytics().trackEventWithParams("fullScreenOffer", offer.getOfferId(), "Shown");
		
		ImageView imageView = findViewById(ViewIds.fsImage);
		// fullScreenUrl holds the path written by AdsRefreshTask; decodeFile returns null if that
		// file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(offer.getFullScreenUrl());
		Logger.check(bitmap != null);
		imageView.setImageBitmap(bitmap);
		
		imageView.setOnClickListener(new FullScreenOfferClickListener(this, offer));
		
		Button back = findViewById(ViewIds.backButton);
		back.setOnClickListener(new CloseOfferClickListener(this));
	}
}
