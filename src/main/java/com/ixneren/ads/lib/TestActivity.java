package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.appbrain.AppBrainBanner;
import com.appbrain.ads.AdColors;
import com.appbrain.ads.BannerController;
import com.appbrain.ads.LabelledAdStyle;

/**
 * The example screen of the ads libraries: four buttons that call OfferManager (the show buttons
 * open the screens the maybe buttons open, without the interval rule) over one AppBrain banner.
 */
public class TestActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.adslib_test_activity);
		
		// Runs before any button can be tapped, so the getInstance calls in onClick always come
		// after it.
		OfferManager.initialize(getApplicationContext());
		
		findViewById(ViewIds.showOfferWallBtn).setOnClickListener(this);
		findViewById(ViewIds.maybeShowOfferWallBtn).setOnClickListener(this);
		findViewById(ViewIds.maybeShowFSBtn).setOnClickListener(this);
		findViewById(ViewIds.showFullScreen).setOnClickListener(this);
		
		// The banner's id is not among the fixed ids, so it is looked up by name.
		AppBrainBanner banner = findViewById(getResources().getIdentifier("banner", "id", getPackageName()));
		// The app name and label strings are looked up by name as well, the same way as the banner
		// id.
		String appName = getString(getResources().getIdentifier("adslib_banner_app_name", "string", getPackageName()));
		String label = getString(getResources().getIdentifier("adslib_banner_label", "string", getPackageName()));
		new BannerController(banner).show(new LabelledAdStyle(), new AdColors(), appName, label, 1);
	}

	@Override
	public void onClick(View v) {
		// A view whose id matches none of the four does nothing.
		int id = v.getId();
		if (id == ViewIds.showOfferWallBtn) {
			startActivity(new Intent(this, OfferDialogActivity.class));
		} else if (id == ViewIds.maybeShowOfferWallBtn) {
			OfferManager.getInstance().maybeShowOfferWall(this);
		} else if (id == ViewIds.maybeShowFSBtn) {
			OfferManager.getInstance().maybeShowFullScreen(this);
		} else if (id == ViewIds.showFullScreen) {
			startActivity(new Intent(this, FullScreenOfferActivity.class));
		}
	}
}
