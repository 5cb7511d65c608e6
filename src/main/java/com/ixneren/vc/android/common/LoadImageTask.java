/*
 * Loads the photo at the activity's path in the background, then crops, rotates and scales the
 * face region into a 240x320 bitmap and clears the area outside an oval to transparency. A load
 * failure is published as progress, so the message appears as the drawing view's label. The
 * finished bitmap is handed to the drawing view on the UI thread.
 */
package com.ixneren.vc.android.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.SampledBitmap;

class LoadImageTask extends AsyncTask {
	final FaceEditorActivity activity;
	
	LoadImageTask(FaceEditorActivity activity) {
		this.activity = activity;
	}

	protected Bitmap loadImage(String... args){
		
		SampledBitmap s = BitmapHelper
				.loadSampledBitmapFromPath(activity.path, 2, 4);
		if (s == null || s.getBitmap() == null) {
			publishProgress(new String[]{"Failed to load image " + activity.path});
			return null;
		}

		Bitmap b = s.getBitmap();
		int w = b.getWidth();
		int h = b.getHeight();
		// A small sample is reloaded with the finer sampling arguments unless a side already
		// reaches 1200. For example, 300x500 reloads and 300x1300 does not.
		if ((w < 400 || h < 400) && w < 1200 && h < 1200) {
			s = BitmapHelper.loadSampledBitmapFromPath(activity.path, 1, 2);
			if (s != null) {
				b.recycle();
				b = s.getBitmap();
				w = b.getWidth();
				h = b.getHeight();
			}
		}

		float scale;
		Bitmap face = Bitmap.createBitmap(240, 320, Config.ARGB_8888);

		Matrix matrix = new Matrix();
		// Moves the crop point, given as fractions of the width and height, to the origin, so
		// rotation and scaling happen around it.
		matrix.postTranslate(w*-activity.cropX, h*-activity.cropY);

		// scale up to 240 wide
		scale = activity.cropSize * (240 / activity.cropWidth);
		matrix.postRotate(activity.cropAngle);
		matrix.postScale(scale, scale);
		// Places the crop point at the horizontal center, at y = -cropOffsetY * 320.
		matrix.postTranslate(240 / 2, -activity.cropOffsetY * 320);

		Canvas canvas = new Canvas(face);
		canvas.drawBitmap(b, matrix, null);
		b.recycle();

		// draw top and bottom masks
		Path p = new Path();
		// The top mask clears what lies above the upper half of an ellipse that spans the full
		// width and is centered at y 128.
		float v = 320 * 0.4f;
		RectF r = new RectF(0, 0, 240, v * 2);
		p.moveTo(0, (r.top + r.bottom) / 2f);
		p.arcTo(r, 180.f, 180.f);
		p.lineTo(240, 0);
		p.lineTo(0, 0);
		p.close();

		// The bottom ellipse spans y -64 to 320, so its center f is 128 and its lower half reaches
		// the bottom edge. The area below that half is cleared.
		r.top = 320 - (320 - v) * 2;
		r.bottom = 320;
		float f = (r.top + r.bottom) / 2f;

		p.moveTo(0, f);
		p.lineTo(0, 320);
		p.lineTo(240, 320);
		p.lineTo(240, f);
		p.arcTo(r, 0, 180);
		p.close();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// SRC with a transparent color clears pixels instead of painting over them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Style.FILL);
		canvas.drawPath(p, paint);
		return face;
		
	}
	
	protected void applyResult(Bitmap result){
		
		// The progress indicator is hidden even on failure, and in that case the bitmap stays
		// unset.
		activity.toolbar.setProgressVisible(false);
		if (result != null) {
			activity.canvasView.setSourceImage(result);
		}
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		return loadImage((String[]) arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		applyResult((Bitmap) result);
	}

	@Override
	public void onProgressUpdate(Object... values) {
		showError((String[]) values);
	}

	public void showError(String... error) {
		activity.canvasView.setLabel(error[0]);
	}
}
