/*
 * Configures the shared head picker with this app's title, layout, grid and title bar, plus a
 * gallery entry with its own text and icon. onCreate hands the config to initialize after app
 * initialisation.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.SelectHeadBaseActivity;
import com.ixneren.vc.android.common.SelectHeadConfig;

public class SelectHeadActivity extends SelectHeadBaseActivity {
	
	SelectHeadConfig config = new SelectHeadConfig();
	
	public SelectHeadActivity() {
		config.titleId = R.string.title_select_head;
		config.layoutId = R.layout.select_head_image;
		config.gridId = R.id.images_grid;
		config.titleBarConfig = new CardsTitleBarConfig();
		// This is the ItemEditActivity screen configured in SelectFaceInImageActivity.
		config.selectFaceActivity = SelectFaceInImageActivity.class;
		config.galleryTextId = R.string.select_from_gallery;
		config.galleryIconId = R.drawable.gallery_icon;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.initialize(config, savedInstanceState);
	}
	
}
