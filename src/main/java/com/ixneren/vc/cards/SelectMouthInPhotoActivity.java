package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.SelectMouthActivity;
import com.ixneren.vc.android.common.SelectMouthConfig;

/**
 * Mouth selection screen; the teeth step continues in SelectPhotoTeethActivity.
 */
public class SelectMouthInPhotoActivity extends SelectMouthActivity {

	/**
	 * The subclass keeps its own config2 and passes it to initialize.
	 */
	SelectMouthConfig config2 = new SelectMouthConfig();

	public SelectMouthInPhotoActivity() {
		config2.titleId = R.string.title_select_mouth_in_photo;
		config2.layoutId = R.layout.select_mouth_in_photo;
		config2.frameId = R.id.face_image_container;
		config2.undoIcon = EditorTools.undo;
		config2.doneIcon = EditorTools.done;
		config2.tipId = R.string.tip_mouth;
		config2.titleBarConfig = new CardsTitleBarConfig();
		// Supplies the mouth styles to choose from.
		config2.mouthStyle = new TeethResourceProvider();
		config2.teethActivity = SelectPhotoTeethActivity.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.initialize(config2, savedInstanceState);
	}

}
