/*
 * Configures the shared body picker for this app. A SelectBodyConfig gets the title, layout, grid
 * view id and title bar, and onCreate hands it to initialize after app initialisation.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.SelectBodyBaseActivity;
import com.ixneren.vc.android.common.SelectBodyConfig;

public class SelectBodyActivity extends SelectBodyBaseActivity {
	
	SelectBodyConfig config = new SelectBodyConfig();
	
	public SelectBodyActivity() {
		config.titleId = R.string.title_select_body;
		config.layoutId = R.layout.select_body_image;
		config.gridId = R.id.images_grid;
		config.titleBarConfig = new CardsTitleBarConfig();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.initialize(config, savedInstanceState);
	}
	
}
