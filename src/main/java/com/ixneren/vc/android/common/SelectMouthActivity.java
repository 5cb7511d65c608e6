/*
 * Runs the mouth placement step for a photo head. initialize loads the front pose bitmap of the
 * "headId" head, gives it and a MouthShapeEditor to SelectMouthInPhotoView, and wires the undo and
 * done icons. Done turns the editor's shape into serialized landmarks and opens the teeth screen
 * with them and the head id. An OK result from that screen ends this one with OK, so the caller
 * sees success only after both steps.
 */
package com.ixneren.vc.android.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixneren.common.android.IconStrip;
import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.PointListener;
import com.ixneren.common.android.TitleBarController;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.ResourceImageManager;
import com.ixneren.vc.android.export.MouthShapeEditor;

/**
 * Places the mouth on the photo head of the "headId" extra with SelectMouthInPhotoView, then
 * opens the config's teethActivity with the head and the mouth's "landmarks"; its OK result
 * finishes this screen with OK.
 */
public class SelectMouthActivity extends Activity implements PointListener {
	SelectMouthConfig config;
	private TitleBarController toolbar;
	private String headId;
	private Bitmap headBitmap;
	/**
	 * Handed to mouthView; done reads the mouth shape back from it.
	 */
	private MouthShapeEditor mouthSkeleton = new MouthShapeEditor();
	private SelectMouthInPhotoView mouthView;

	public void initialize(SelectMouthConfig config, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.config = config;
		setContentView(config.layoutId);

		toolbar = new TitleBarController(config.titleBarConfig, this);
		toolbar.setTitleRes(config.titleId);
		IconStrip is = toolbar.getIconStrip();
		is.setIcons(new IntPoint[]{config.undoIcon, config.doneIcon});
		is.setOnIconClickListener(this);
		// Undo starts disabled because nothing has been moved yet; toolbar must be assigned before
		// this call.
		setIconsEnabled(false);

		headId = getIntent().getExtras().getString("headId");
		headBitmap = ResourceImageManager.loadBitmap(ResourceDatabase.getInstance().getHead(headId).getHeadPose(Pose.FRONT).getUri());

		mouthView = new SelectMouthInPhotoView(this);
		mouthView.setHeadBitmap(headBitmap);
		mouthView.setMouthSkeleton(mouthSkeleton);
		mouthView.setTipText(getString(config.tipId));
		((FrameLayout) findViewById(config.frameId)).addView(mouthView);
	}

	/**
	 * Enables the undo icon while there is a move to undo.
	 */
	public void setIconsEnabled(boolean enabled) {
		toolbar.getIconStrip().setEnabled(config.undoIcon, enabled);
	}

	@Override
	public void onPointSelected(IntPoint point) {
		if (point == config.undoIcon) {
			mouthView.undo();
		} else if (point == config.doneIcon) {
			Intent intent = new Intent(this, config.teethActivity);
			intent.putExtra("headId", headId);
			// Serializes the mask built from the current mouth shape on the head bitmap; the next
			// screen reads it as the "landmarks" extra.
			intent.putExtra("landmarks", mouthSkeleton.createMask(headBitmap, headBitmap, 0, 0).serialize());
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results, such as a cancel from the teeth screen, leave this screen open so the
		// mouth can be placed again.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
