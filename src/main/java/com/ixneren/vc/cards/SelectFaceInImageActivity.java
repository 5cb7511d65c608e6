/*
 * Configures the shared ItemEditActivity screen with this app's layout, frame view, tip and hint
 * strings, zoom, rotate and done icons, and title bar. It also sets CleanFaceActivity as the
 * targetActivity. onCreate passes the config to initialize after app initialisation, and the
 * constructor has already finished filling it by then.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.ItemEditActivity;
import com.ixneren.vc.android.common.ItemEditConfig;

public class SelectFaceInImageActivity extends ItemEditActivity {
	
	ItemEditConfig config = new ItemEditConfig();
	
	public SelectFaceInImageActivity() {
		config.titleId = R.string.title_select_face_in_image;
		config.layoutId = R.layout.select_face_in_image;
		config.frameId = R.id.face_image_container;
		config.tipId = R.string.tip_inline_maximize_face;
		config.zoomOutIcon = EditorTools.zoomOut;
		config.zoomInIcon = EditorTools.zoomIn;
		config.rotateLeftIcon = EditorTools.rotateLeft;
		config.rotateRightIcon = EditorTools.rotateRight;
		config.doneIcon = EditorTools.done;
		config.hintResId = R.string.gesture_help_tip;
		config.toolbarConfig = new CardsTitleBarConfig();
		config.targetActivity = CleanFaceActivity.class;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.initialize(config, savedInstanceState);
	}
	
}
