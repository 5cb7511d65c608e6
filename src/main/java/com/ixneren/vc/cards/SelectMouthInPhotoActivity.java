/*
 * Configures the shared mouth-selection screen with a layout, frame view, undo and done icons,
 * tip, title bar, a TeethResourceProvider as mouthStyle, and SelectPhotoTeethActivity as
 * teethActivity. SelectPhotoTeethActivity uses the same provider type for its thumbnails. onCreate
 * passes the config to initialize after app initialisation.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.SelectMouthActivity;
import com.ixneren.vc.android.common.SelectMouthConfig;

public class SelectMouthInPhotoActivity extends SelectMouthActivity {

	/**
	 * The subclass keeps its own config and passes it to initialize.
	 */
	SelectMouthConfig config = new SelectMouthConfig();

	public SelectMouthInPhotoActivity() {
		config.titleId = R.string.title_select_mouth_in_photo;
		config.layoutId = R.layout.select_mouth_in_photo;
		config.frameId = R.id.face_image_container;
		config.undoIcon = EditorTools.undo;
		config.doneIcon = EditorTools.done;
		config.tipId = R.string.tip_mouth;
		config.titleBarConfig = new CardsTitleBarConfig();
		config.mouthStyle = new TeethResourceProvider();
		config.teethActivity = SelectPhotoTeethActivity.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.initialize(config, savedInstanceState);
	}

}
