/*
 * Shows a loaded face bitmap fitted inside the view and lets the user erase parts of it with
 * finger strokes drawn at a magnified zoom. A touch down picks the image point under the finger
 * and animates from the fit scale to the brush zoom over 250 ms; move events then record points in
 * screen space. Lifting the finger bakes the stroke into the working bitmap as transparent pixels
 * and stores it as a Stroke, so undo can rebuild the bitmap from the source. state, pivotX/pivotY
 * and centerX/centerY are shared by onTouchEvent and onDraw and define the image-to-screen
 * mapping.
 */
package com.ixneren.vc.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.MessageBanner;
import com.ixneren.common.android.PreferenceDialogs;

import java.util.ArrayList;

class DrawingView extends View {
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * zoom is the magnification used while drawing, taken from zoomLevels. fitScale is the scale
	 * that fits the whole bitmap into the view with a margin.
	 */
	private float zoom, fitScale;
	private float brushRadius;
	private Paint backgroundPaint = new Paint();
	/**
	 * sourceBitmap stays unchanged. drawnBitmap is the erased copy that is shown and returned.
	 */
	private Bitmap sourceBitmap = null;
	private Bitmap drawnBitmap = null;
	private float[] zoomLevels = new float[3];
	private Paint dotPaint = new Paint();
	/**
	 * Points of the stroke in progress, in view coordinates. The list is replaced after each lift,
	 * so each stored Stroke keeps its own list.
	 */
	private ArrayList currentStroke;
	private ArrayList strokes;
	private Matrix drawMatrix;
	private float centerX;
	private float centerY;
	/**
	 * The pivot is the bitmap point that onDraw places at screen point (centerX, centerY).
	 */
	private float pivotX;
	private float pivotY;
	private long animStartTime;
	private Paint strokePaint = new Paint();
	private Paint redrawPaint = new Paint();

	/**
	 * Cycle: WAITING_FOR_INPUT, then MAGNIFYING on touch down, then INPUTTING_STROKES after 250
	 * ms, then DEMAGNIFYING on lift, then WAITING_FOR_INPUT again after 250 ms.
	 */
	private static final int WAITING_FOR_INPUT = 0;
	private static final int MAGNIFYING = 1;
	private static final int INPUTTING_STROKES = 3;
	private static final int DEMAGNIFYING = 2;
	String label = null;
	Paint textPaint = new Paint();

	MessageBanner overlay = null;
	private int state = WAITING_FOR_INPUT;
	final FaceEditorActivity owner;

	void setSourceImage(Bitmap b) {
		this.sourceBitmap = b;
		// Before layout the view width is 0, so no working bitmap is made. onSizeChanged calls
		// this again once the size is known.
		if (sourceBitmap == null || getWidth() == 0) {
			drawnBitmap = null;
		} else {
			
			float width = getWidth();
			float height = getHeight();
			label  = null;
			drawnBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
					sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(drawnBitmap);
			canvas.drawBitmap(sourceBitmap, 0, 0, null);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			owner.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			// Example: a 240x320 bitmap in a 720x1000 view gives min(3, 3.125) = 3, which the
			// margin below turns into 2.55.
			fitScale = Math.min(width / b.getWidth(), height / b.getHeight());
			// leave a margin around the fitted image
			fitScale *= 0.85f;

			// densityDpi is pixels per inch, so the brush radius is a quarter inch on screen, for
			// example 80 px at 320 dpi.
			brushRadius = displayMetrics.densityDpi * 0.25f;
			strokePaint.setStrokeWidth(brushRadius * 2);
			pivotX = sourceBitmap.getWidth() * 0.5f;
			pivotY = sourceBitmap.getHeight() * 0.5f;
			state = WAITING_FOR_INPUT;
			invalidate();
		}
	}

	Bitmap getResultBitmap() {
		return drawnBitmap;
	}

	void undo() {
		// This runs before the removal, so undo stays enabled only if a stroke remains afterwards.
		// strokes must not be empty here.
		owner.setSaveEnabled(strokes.size() > 1);
		strokes.remove(strokes.size() - 1);

		// Rebuilds from the untouched source and replays the remaining strokes, each with the view
		// mapping stored when it was drawn.
		drawnBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(drawnBitmap);
		canvas.drawBitmap(sourceBitmap, 0, 0, null);
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = (Stroke) strokes.get(i);
			drawStroke(canvas, stroke.points, stroke.pivotX, stroke.pivotY,
					stroke.centerX, stroke.centerY, stroke.zoom);
		}

		invalidate();
	}

	private void drawStroke(Canvas canvas, ArrayList points, float pivotX,
			float pivotY, float centerX, float centerY, float zoom) {
		float lastX = 0;
		float lastY = 0;
		// Dividing the screen brush width by zoom gives the width in bitmap pixels. At 320 dpi and
		// zoom 5 that is 160 / 5 = 32.
		redrawPaint.setStrokeWidth(brushRadius * 2 / zoom);
		for (int j = 0; j < points.size(); j++) {
			PointF p = (PointF) points.get(j);
			// Inverts the onDraw mapping. For example, zoom 3, pivot 100, center 400 and screen x
			// 430 give (430 - 400) / 3 + 100 = 110.
			float x = (p.x - centerX) / zoom + pivotX;
			float y = (p.y - centerY) / zoom + pivotY;
			if (j > 0) {
				canvas.drawLine(lastX, lastY, x, y, redrawPaint);
			}
			lastX = x;
			lastY = y;
		}
	}

	void selectBrush(int brushIndex) {
		// Index 0, 1 and 2 give zoom 3, 5 and 7. A higher zoom makes the same screen brush erase a
		// thinner line in the bitmap.
		zoom = zoomLevels[brushIndex];
	}

	void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
		
		if (label != null) {
		    // The label is drawn before the bitmap, so it shows only where no bitmap covers it, as
		    // after a failed load.
		    canvas.drawText(label, 10, getHeight() / 2, textPaint);
		} 

		float scale;
		long currentTime = System.currentTimeMillis();
		switch (state) {
		case WAITING_FOR_INPUT:
			scale = fitScale;
			break;
		case MAGNIFYING:
			// Linear interpolation over 250 ms. invalidate keeps requesting frames until the
			// animation ends.
			float s = (currentTime - this.animStartTime) / 250f;
			if (s >= 1f) {
				scale = zoom;
				this.state = INPUTTING_STROKES;
				// Sets the owner's popup flag, so from then on the erase icon saves without
				// showing the hint dialog.
				owner.popupShowing = true;
			} else {
				scale = fitScale + s * (zoom - fitScale);
				invalidate();
			}
			break;
		case DEMAGNIFYING:
			s = (currentTime - this.animStartTime) / 250f;
			if (s >= 1f) {
				scale = fitScale;
				// Resets the mapping so the whole bitmap is centered again.
				this.centerX = getWidth() / 2;
				this.centerY = getHeight() / 2;
				pivotX = sourceBitmap.getWidth() * 0.5f;
				pivotY = sourceBitmap.getHeight() * 0.5f;
				this.state = WAITING_FOR_INPUT;
			} else {
				scale = zoom - s * (zoom - fitScale);
				invalidate();
			}
			break;
		case INPUTTING_STROKES:
			scale = zoom;
			break;
		default:
			scale = 0;
		}
		
		if (drawnBitmap != null) {
			// Moving the pivot to the origin, scaling, and then moving it to the center keeps the
			// pivot point under the center point at every scale.
			drawMatrix.reset();
			drawMatrix.postTranslate(-pivotX, -pivotY);
			drawMatrix.postScale(scale, scale);
			drawMatrix.postTranslate(centerX, centerY);
			canvas.drawBitmap(drawnBitmap, drawMatrix, null);
		}
		
		// The live stroke is shown in screen space with the gray paint until the lift, when it is
		// erased into the bitmap.
		if (state == INPUTTING_STROKES) {
			if (currentStroke.size() > 1) {
				PointF last = (PointF) currentStroke.get(0);
				for (int i = 1; i < currentStroke.size(); i++) {
					PointF p = (PointF) currentStroke.get(i);
					canvas.drawLine(last.x, last.y, p.x, p.y, strokePaint);
					last = p;
				}
			}

			canvas.drawCircle(lastTouchX, lastTouchY, brushRadius, dotPaint);
		}
		
		if (overlay != null){
			overlay.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		textPaint.setTextSize(Math.min(w, h)*0.08f);
		// Rebuilds the working bitmap from the source for the new size.
		setSourceImage(sourceBitmap);
		this.centerX = getWidth() / 2;
		this.centerY = getHeight() / 2;

		overlay = PreferenceDialogs.createBanner(this, owner.getString(owner.config.tipRes));
	}

	public DrawingView(FaceEditorActivity owner, Context context) {
		super(context);
		this.owner = owner;
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		
		this.drawMatrix = new Matrix();
		backgroundPaint.setColor(Color.GRAY);
		backgroundPaint.setStyle(Style.FILL);
		this.dotPaint.setColor(Color.WHITE);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.GRAY);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		this.redrawPaint.setStyle(Style.STROKE);
		this.redrawPaint.setStrokeCap(Paint.Cap.ROUND);
		redrawPaint.setAntiAlias(true);
		// SRC mode with a transparent color replaces pixels instead of blending with them, so the
		// lines clear the bitmap to transparency.
		redrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		redrawPaint.setColor(Color.TRANSPARENT);
		zoomLevels[0] = 3f;
		zoomLevels[1] = 5f;
		zoomLevels[2] = 7f;
		zoom = zoomLevels[0];
		currentStroke = new ArrayList();
		strokes = new ArrayList();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sourceBitmap == null) {
			return false;
		}

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			centerX = x;
			centerY = y;
			// Maps the touch through the fitted view back to bitmap coordinates, so magnifying
			// keeps that point under the finger. Example: with fitScale 2.55, view width 720 and
			// touch x 411, the result is 51 / 2.55 + 120 = 140.
			this.pivotX = (centerX - getWidth() / 2) / fitScale
					+ sourceBitmap.getWidth() / 2;
			this.pivotY = (centerY - getHeight() / 2) / fitScale
					+ sourceBitmap.getHeight() / 2;
			this.animStartTime = System.currentTimeMillis();
			this.state = MAGNIFYING;
			this.lastTouchX = x;
			this.lastTouchY = y;
			this.overlay = null;
			invalidate();
			return true;

		case MotionEvent.ACTION_MOVE:
			if (this.state == INPUTTING_STROKES) {
				this.lastTouchX = x;
				this.lastTouchY = y;

				if (currentStroke.size() == 0) {
					currentStroke.add(new PointF(x, y));
				} else {
					PointF last = (PointF) this.currentStroke
							.get(this.currentStroke.size() - 1);
					float deltaX = last.x - x;
					float deltaY = last.y - y;

					// A point is added only when it is at least about 1.7 px away from the last
					// one, which is a squared distance of 3.
					if (deltaX * deltaX + deltaY * deltaY >= 3) {
						currentStroke.add(new PointF(x, y));
					}
				}
				invalidate();
				return true;
			} else{
				// Moves made during the magnify animation are not recorded.
				return super.onTouchEvent(event);
			}

		case MotionEvent.ACTION_UP:
			this.animStartTime = System.currentTimeMillis();
			this.state = DEMAGNIFYING;
			// Bakes the stroke with the current mapping and stores that mapping with it, so undo
			// can redraw it the same way.
			Canvas canvas = new Canvas(drawnBitmap);
			drawStroke(canvas, currentStroke, pivotX, pivotY, centerX, centerY,
					zoom);
			Stroke stroke = new Stroke(owner);
			stroke.points = currentStroke;
			stroke.pivotX = pivotX;
			stroke.pivotY = pivotY;
			stroke.centerX = centerX;
			stroke.centerY = centerY;
			stroke.zoom = zoom;
			strokes.add(stroke);
			currentStroke = new ArrayList();
			owner.setSaveEnabled(true);
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
