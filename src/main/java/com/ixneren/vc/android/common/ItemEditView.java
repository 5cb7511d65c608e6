package com.ixneren.vc.android.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.GestureListener;
import com.ixneren.common.android.MessageBanner;
import com.ixneren.common.android.PreferenceDialogs;
import com.ixneren.common.android.TwoFingerGestureDetector;

/**
 * Shows the photo of ItemEditActivity under a 3:4 face outline in the middle of the view. One
 * finger moves the photo, two fingers zoom and turn it.
 */
class ItemEditView extends View implements GestureListener {
	private final Bitmap bitmap;
	private final String tipText;
	private MessageBanner tipView = null;
	private TwoFingerGestureDetector gestureDetector = new TwoFingerGestureDetector(this);

	/**
	 * The framing: the photo pixel under the outline's centre, the photo's scale (view pixels per
	 * photo pixel) and its rotation in degrees about that pixel.
	 */
	private float centerX, centerY;
	/**
	 * 0 means not yet sized; the first onSizeChanged then picks the starting scale.
	 */
	private float scale = 0;
	private float angle = 0;

	private RectF frame = new RectF();
	private Matrix matrix = new Matrix();
	private Matrix gestureStartMatrix = null;
	private float gestureStartScale, gestureStartAngle;
	private Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path shadePath = new Path();

	ItemEditView(ItemEditActivity owner, Bitmap bitmap, String tipText) {
		super(owner);
		this.bitmap = bitmap;
		this.tipText = tipText;
		if (bitmap != null) {
			centerX = bitmap.getWidth() / 2f;
			// Starts with the photo's middle under the outline; with no bitmap the centre stays at
			// 0, 0.
			centerY = bitmap.getHeight() / 2f;
		}
		shadePaint.setColor(Color.argb(140, 0, 0, 0));
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The outline is 3:4 (width:height) and at most 80% of either side: in a 1000x1000 view it
		// is 600x800.
		float frameWidth = Math.min(0.8f * w, 0.8f * h * 3 / 4);
		float frameHeight = frameWidth * 4 / 3;
		frame.set((w - frameWidth) / 2, (h - frameHeight) / 2, (w + frameWidth) / 2, (h + frameHeight) / 2);
		outlinePaint.setStrokeWidth(Math.min(w, h) * 0.008f);
		shadePath.reset();
		// Even-odd fill makes the oval a hole, so the shade darkens only outside the outline.
		shadePath.setFillType(Path.FillType.EVEN_ODD);
		shadePath.addRect(0, 0, w, h, Path.Direction.CW);
		shadePath.addOval(frame, Path.Direction.CW);
		// At first the photo fills the outline's width.
		if (scale == 0 && bitmap != null) {
			// The photo's shorter side spans the outline: a 600-wide outline over a 1200x900 photo
			// gives 600 / 900 = 0.667.
			scale = frameWidth / Math.min(bitmap.getWidth(), bitmap.getHeight());
		}
		tipView = PreferenceDialogs.createBanner(this, tipText);
		updateMatrix();
	}

	private void updateMatrix() {
		matrix.reset();
		// Order matters: the centre pixel goes to the origin, is turned and scaled there, then
		// moves to the outline's centre.
		matrix.postTranslate(-centerX, -centerY);
		matrix.postRotate(angle);
		matrix.postScale(scale, scale);
		matrix.postTranslate(frame.centerX(), frame.centerY());
		invalidate();
	}

	void zoom(float factor) {
		// The centre pixel is kept, so zooming is about the outline's centre.
		scale *= factor;
		updateMatrix();
	}

	void rotate(float degrees) {
		// The angle is not wrapped and may pass 360.
		angle += degrees;
		updateMatrix();
	}

	/**
	 * The extras FaceEditorActivity crops with: x, y the centre pixel as fractions of the photo,
	 * w the outline width in view pixels, size the scale, angle the rotation, and oy -0.5 to put
	 * the centre half way down the face.
	 */
	void putFraming(Intent intent) {
		if (bitmap != null) {
			// Fractions do not depend on how the photo was sampled: pixel 300 of 600 is 0.5.
			intent.putExtra("x", centerX / bitmap.getWidth());
			intent.putExtra("y", centerY / bitmap.getHeight());
		}
		// w / size is the outline width in photo pixels, e.g. 600 / 0.667 = 900.
		intent.putExtra("w", frame.width());
		intent.putExtra("oy", -0.5f);
		intent.putExtra("size", scale);
		intent.putExtra("angle", angle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// Drawn in layers: photo, then shade, outline and tip, each over the last.
			canvas.drawBitmap(bitmap, matrix, null);
		}
		canvas.drawPath(shadePath, shadePaint);
		canvas.drawOval(frame, outlinePaint);
		if (tipView != null) {
			tipView.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onGestureUpdated(TwoFingerGestureDetector d) {
		if (gestureStartMatrix == null) {
			// The detector's deltas, scale and rotation count from the gesture's start, so they
			// apply to the state saved here, not the current one.
			gestureStartMatrix = new Matrix(matrix);
			gestureStartScale = scale;
			gestureStartAngle = angle;
		}
		// The photo pixel now under the outline's centre is the one that was under the point the
		// fingers moved there from.
		float[] point = {frame.centerX() - d.getDeltaX(), frame.centerY() - d.getDeltaY()};
		Matrix inverse = new Matrix();
		// The inverse maps a view point back to photo pixels.
		gestureStartMatrix.invert(inverse);
		inverse.mapPoints(point);
		centerX = point[0];
		centerY = point[1];
		scale = gestureStartScale * d.getScale();
		angle = gestureStartAngle + d.getRotation();
		updateMatrix();
	}

	@Override
	public void onGestureEnded(TwoFingerGestureDetector d) {
		// The next update then starts a new gesture from the current framing.
		gestureStartMatrix = null;
	}
}
