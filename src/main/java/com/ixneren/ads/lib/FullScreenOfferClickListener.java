/*
 * Opens the offer's click URL in whatever app handles ACTION_VIEW and records a "Clicked" event.
 * It then finishes the full-screen activity, so returning does not show the offer again.
 */
package com.ixneren.ads.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixneren.common.android.AnalyticsFactory;

/*package*/ class FullScreenOfferClickListener implements View.OnClickListener {
	final FullScreenOfferActivity activity;
	private final Offer offer;
	
	FullScreenOfferClickListener(FullScreenOfferActivity activity, Offer offer) {
		this.activity = activity;
		this.offer = offer;
	}

	@Override
	public void onClick(View v) {
		String clickUrl = offer.getClickUrl();

		// The click URL was built by AdsConfigReader.resolveUrl from the offer id.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
		activity.startActivity(intent);

		AnalyticsFactory.getAnalytics().trackEventWithParams("fullScreenOffer", offer.getOfferId(), "Clicked");
		
		activity.finish();
	}

	
}
