package com.ixneren.vc.android.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.IconStrip;
import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.PointListener;
import com.ixneren.common.android.SampledBitmap;
import com.ixneren.common.android.TitleBarController;

/**
 * Frames a face in the photo at the "path" extra: the user moves, zooms and turns the photo under
 * a face outline, then targetActivity is opened with the framing (FaceEditorActivity reads it) and
 * its result is returned as it is.
 */
public class ItemEditActivity extends Activity implements PointListener {
	ItemEditConfig config;
	private String path;
	private String customizationId;
	ItemEditView editView;

	public void initialize(ItemEditConfig config, Bundle savedInstanceState) {
		// Calls Activity.onCreate itself, so a subclass calls this in place of super.onCreate, not
		// as well.
		super.onCreate(savedInstanceState);
		this.config = config;
		setContentView(config.layoutId);

		TitleBarController toolbar = new TitleBarController(config.toolbarConfig, this);
		toolbar.setTitleRes(config.titleId);
		IconStrip is = toolbar.getIconStrip();
		// This order must match ItemEditConfig's; onPointSelected tells the icons apart by
		// identity.
		is.setIcons(new IntPoint[]{config.zoomOutIcon, config.zoomInIcon, config.rotateLeftIcon, config.rotateRightIcon, config.doneIcon});
		is.setOnIconClickListener(this);

		Bundle extras = getIntent().getExtras();
		path = extras.getString("path");
		customizationId = extras.getString("customizationId");

		editView = new ItemEditView(this, loadImage(path), getString(config.tipId));
		((FrameLayout) findViewById(config.frameId)).addView(editView);

		// Only on a fresh start, not when the activity is recreated, e.g. after rotation.
		if (savedInstanceState == null) {
			Toast.makeText(this, config.hintResId, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the photo at half size, or at full size when that is small, as LoadImageTask does, so
	 * the framing's scale means the same pixels there.
	 */
	static Bitmap loadImage(String path) {
		SampledBitmap s = BitmapHelper.loadSampledBitmapFromPath(path, 2, 4);
		if (s == null || s.getBitmap() == null) {
			return null;
		}
		Bitmap b = s.getBitmap();
		int w = b.getWidth();
		int h = b.getHeight();
		// Reload with finer sampling when a side of the half-size copy is under 400, unless a side
		// is already 1200 or more: 300x900 is reloaded, 300x1300 is not.
		if ((w < 400 || h < 400) && w < 1200 && h < 1200) {
			s = BitmapHelper.loadSampledBitmapFromPath(path, 1, 2);
			if (s != null) {
				// The first bitmap is recycled only once a replacement has loaded.
				b.recycle();
				b = s.getBitmap();
			}
		}
		return b;
	}

	@Override
	public void onPointSelected(IntPoint point) {
		// Matched by reference, so config must hold the same IntPoint objects given to setIcons.
		if (point == config.zoomOutIcon) {
			// 1 / 1.25 = 0.8 undoes one zoom-in step exactly.
			editView.zoom(1 / 1.25f);
		} else if (point == config.zoomInIcon) {
			editView.zoom(1.25f);
		} else if (point == config.rotateLeftIcon) {
			editView.rotate(-90);
		} else if (point == config.rotateRightIcon) {
			editView.rotate(90);
		} else if (point == config.doneIcon) {
			Intent intent = new Intent(this, config.targetActivity);
			intent.putExtra("path", path);
			intent.putExtra("customizationId", customizationId);
			editView.putFraming(intent);
			// Request code 1 is the one onActivityResult waits for.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled target leaves this screen open so the user can reframe.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
