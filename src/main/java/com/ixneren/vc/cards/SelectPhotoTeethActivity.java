/*
 * Configures the shared MouthStyleListActivity with this app's list and item layouts, thumbnail
 * and name view ids, progress text and a TeethResourceProvider for thumbnails. onCreate passes the
 * config to setUp after app initialisation. The config is created in the constructor, so it is
 * ready before onCreate.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.MouthStyleListActivity;
import com.ixneren.vc.android.common.MouthStyleListConfig;

public class SelectPhotoTeethActivity extends MouthStyleListActivity {

	MouthStyleListConfig config;
	
	public SelectPhotoTeethActivity() {
		config = new MouthStyleListConfig();
		config.layoutId = R.layout.select_photo_teeth;
		config.itemLayoutId = R.layout.select_photo_teeth_item;
		config.thumbnailId = R.id.thumbnail;
		config.nameId = R.id.name;
		config.progressTextId = R.string.performing_dental_operation;
		config.thumbnailStyles = new TeethResourceProvider();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.setUp(config, savedInstanceState);
	}

}
