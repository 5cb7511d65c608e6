/*
 * Configures the shared background picker for this app. The constructor sets the title, layout,
 * grid view id and title bar in a SelectBackgroundConfig, and onCreate passes it to the base
 * class's initialize after app initialisation.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.SelectBackgroundBaseActivity;
import com.ixneren.vc.android.common.SelectBackgroundConfig;

public class SelectBackgroundActivity extends SelectBackgroundBaseActivity {
	
	SelectBackgroundConfig config = new SelectBackgroundConfig();
	
	public SelectBackgroundActivity() {
		config.titleId = R.string.title_select_background;
		config.layoutId = R.layout.select_background_image;
		config.gridId = R.id.images_grid;
		config.titleBarConfig = new CardsTitleBarConfig();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.initialize(config, savedInstanceState);
	}
	
}
