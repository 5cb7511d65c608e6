/*
 * Lists the offer wall group from OfferManager. Tapping an item opens its click URL with a
 * referrer suffix and shows a progress dialog while the target app starts. "Shown" and "Clicked"
 * events are logged with the group name. The dialog is dismissed in onPause, once the launched
 * activity covers this one.
 */
package com.ixneren.ads.lib;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AppInfo;

public class OfferWallActivity extends ListActivity {

	private String referrerParams;
	private Dialog progressDialog;
	private OfferGroup offerGroup;
	private String groupName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.adslib_offer_wall_activity);
		
		offerGroup = OfferManager.getInstance().getOfferWall();
		setListAdapter(new OfferWallAdapter(this, this, LayoutIds.adslib_offer_wall_list_item, offerGroup.getOffers()));
		groupName = offerGroup.getName();
		AnalyticsFactory.getAnalytics().trackEventWithParams("offerWall", groupName, "Shown");
		
		// The referrer value is URL-encoded (%3D for "=", %26 for "&") so it stays a single
		// parameter. It starts with "&", which assumes the click URL already has a query string.
		referrerParams = "&referrer=utm_source%3DscoompaAds%26utm_medium%3D"+AppInfo.getAppId(this)+"%26utm_campaign%3Dofferwall";
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		showProgressDialog();
		
		// position indexes the same list given to the adapter, so it maps directly to the tapped
		// offer.
		String clickUrl = ((Offer)offerGroup.getOffers().get(position)).getClickUrl() + referrerParams;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
		startActivity(intent);
		
		AnalyticsFactory.getAnalytics().trackEventWithParams("offerWall", groupName, "Clicked");
	}
	
	private void showProgressDialog() {
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Dialog progress = new Dialog(this, StyleIds.NoTitleDialog);
		View view = layoutInflater.inflate(LayoutIds.adslib_progress_dialog, null);
		progress.setContentView(view);
		progress.setOnCancelListener(new OfferWallCancelListener(this));
		// Kept so onPause can dismiss it later.
		progressDialog = progress;
		progress.show();
	}
	
	private void dismissProgressDialog() {
		// The null check covers pauses that happen without any item click.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		dismissProgressDialog();
	}
}
