/*
 * Activity that loads a cropped face from a photo, lets the user erase parts of it in a
 * DrawingView and saves the result as a new head. A subclass passes a FaceEditorConfig to
 * initialize, which builds the toolbar icons, adds the drawing view and starts a LoadImageTask
 * that reads the path and crop values from the intent extras. Toolbar clicks arrive through
 * onPointSelected: the brush icons pick a zoom, undo replays the strokes, and the erase icon saves
 * after a one-time hint.
 */
package com.ixneren.vc.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.IconStrip;
import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.PointListener;
import com.ixneren.common.android.PreferenceDialogs;
import com.ixneren.common.android.TitleBarController;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.Permission;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.ResourceImageManager;

/** Draw a head */
public class FaceEditorActivity extends Activity implements PointListener{
	
	FaceEditorConfig config;
	
	
	String path;
	float cropX;
	float cropY;
	float cropWidth;
	float cropOffsetY;
	float cropSize;
	float cropAngle;
	DrawingView canvasView;
	TitleBarController toolbar;
	private LoadImageTask loadTask = null;
	AlertDialog dialog = null;
	boolean popupShowing;
	private boolean saveEnabled = true;
	private String customizationId;
	
	public void initialize(FaceEditorConfig config, Bundle savedInstanceState) {
		// Calls super.onCreate itself, so initialize stands in for that call and must run before
		// anything uses the views.
		super.onCreate(savedInstanceState);
		this.config = config;
		setContentView(config.layoutRes);
		
		toolbar = new TitleBarController(config.toolbarConfig, this);
		toolbar.setTitleRes(config.titleRes);
		toolbar.setProgressVisible(true);
		IconStrip is = toolbar.getIconStrip();
		is.setIcons(new IntPoint[]{config.undoIcon, config.smallBrushIcon, config.mediumBrushIcon, config.largeBrushIcon, config.eraseIcon});
		is.setOnIconClickListener(this);
		is.setChecked(config.largeBrushIcon, true);
		// saveEnabled starts as true, so this first call really disables the undo icon until a
		// stroke is drawn.
		setSaveEnabled(false);
		
		FrameLayout layout = (FrameLayout) findViewById(config.frameId);
		canvasView = new DrawingView(this, this);
		layout.addView(canvasView);
		
		Bundle extras = getIntent().getExtras();
		this.path = extras.getString("path");
		
		// LoadImageTask reads these values on its background thread, so they must be set before
		// execute.
		cropX = extras.getFloat("x");
		cropY = extras.getFloat("y");
		cropWidth = extras.getFloat("w");
		cropOffsetY = extras.getFloat("oy");
		cropSize = extras.getFloat("size");
		cropAngle = extras.getFloat("angle");
		this.customizationId = extras.getString("customizationId");
		
		loadTask = new LoadImageTask(this);
		loadTask.execute(new String[0]);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		AnalyticsFactory.getAnalytics().startSession(this);
	}
	
	@Override
	public void onStop() {
		// Dismissing the dialog here keeps it from outliving the window.
		if (dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onStop();
		
		AnalyticsFactory.getAnalytics().endSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			// Passing true allows the loader to be interrupted if it is still running.
			loadTask.cancel(true);
		}
	}

	@Override
	public void onPointSelected(IntPoint point) {
		if (point==config.eraseIcon) {
			if (!popupShowing) {
				// popupShowing is true once the hint was shown or the drawing view has zoomed in,
				// and then the icon saves directly. A null dialog also saves at once.
				dialog = PreferenceDialogs.showOnceDialog(this, "show_erase_face_popup", config.popupLayoutRes, 0, config.popupCheckboxId);
				if (dialog != null) {
					popupShowing = true;
					dialog.show();
				} else {
					save();
				}
			} else {
				save();
			}
		} else if (point==config.undoIcon) {
			undo();
		} else if (point==config.smallBrushIcon || point==config.mediumBrushIcon || point==config.largeBrushIcon) {
			toolbar.getIconStrip().setChecked(config.smallBrushIcon, point==config.smallBrushIcon);
			toolbar.getIconStrip().setChecked(config.mediumBrushIcon, point==config.mediumBrushIcon);
			toolbar.getIconStrip().setChecked(config.largeBrushIcon, point==config.largeBrushIcon);
			// The large brush maps to index 0 (zoom 3), medium to 1 (zoom 5) and small to 2 (zoom
			// 7).
			int i = 0;
			if (point==config.smallBrushIcon) {
				i = 2;
			} else if (point==config.mediumBrushIcon) {
				i = 1;
			}
			canvasView.selectBrush(i);
		}
		
	}
	
	public void undo() {
		canvasView.undo();
	}
	
	void setSaveEnabled(boolean enabled) {
		// Toggles only the undo icon, and only when the value changes.
		if (enabled != saveEnabled) {
			saveEnabled = enabled;
			toolbar.getIconStrip().setEnabled(config.undoIcon, enabled);
		}
	}

	private void save() {
		Bitmap bitmap = canvasView.getResultBitmap();
		// Nothing happens when no image was loaded.
		if (bitmap != null) {
			String imagePath = ResourceImageManager.saveBitmap(bitmap);
			ResourceDatabase db = ResourceDatabase.getInstance();
			String headId = db.nextId();
			Head head = new Head(headId, 0, Permission.MODIFY_AND_DELETE, true, null, null, null, null);
			// The aspect is width over height, which is 240 / 320 = 0.75 for the bitmap
			// LoadImageTask makes.
			HeadPose pose = new HeadPose(Pose.FRONT, imagePath, (float)bitmap.getWidth() / (float) bitmap.getHeight(), 
					0.5f, 0.95f, 0.5f, 0.8f, 0f, 0f, 0.22f);
			head.addHeadPose(pose);
			db.addHead(head);
			db.saveSignature(this);
			
			// Returns the new head id to the caller, together with the incoming customization id
			// and isNew.
			Intent i = new Intent();
			i.putExtra("headId", headId);
			i.putExtra("customizationId", customizationId);
			i.putExtra("isNew", true);
			setResult(RESULT_OK, i);
			finish();
		}
	}
	
}
