/*
 * Shows a head photo scaled into the view and lets the user drag four mouth handles held by a
 * MouthShapeEditor. onSizeChanged works out the scale, pre-renders the photo into composedBitmap
 * and records faceRect. onDraw and the touch code pass faceRect to the editor, which converts
 * handle positions to screen points. setMouthSkeleton must come before drawing or touching, since
 * both use the editor without a null check, and setHeadBitmap before sizing, since the photo is
 * only read in onSizeChanged. A touch down picks the nearest handle, a move drags it from its
 * start, and lifting enables the host's icons.
 */
package com.ixneren.vc.android.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.MessageBanner;
import com.ixneren.common.android.PreferenceDialogs;
import com.ixneren.vc.android.export.ControlPoint;
import com.ixneren.vc.android.export.Handle;
import com.ixneren.vc.android.export.MouthShapeEditor;

public class SelectMouthInPhotoView extends View {
	SelectMouthActivity host;
	/**
	 * Drawing and hit-testing walk this order, and the strict comparison means an earlier handle
	 * wins a distance tie.
	 */
	private static final Handle[] mouthHandles = new Handle[] {
		Handle.LEFT, Handle.RIGHT, Handle.CENTER_TOP, Handle.CENTER_BOTTOM
	};
	private float bitmapScale;
	private MouthShapeEditor mouthSkeleton;
	private Paint circlePaint = new Paint();
	private Paint strokePaint = new Paint();
	private MessageBanner tipView = null;
	private String tipText = "";
	private Bitmap headBitmap = null;
	private Bitmap composedBitmap = null;
	private Rect faceRect = new Rect();
	private Bitmap debugBitmap = null;
	private Handle selectedHandle = null;
	private float touchDownX, touchDownY;
	private float handleStartX, handleStartY;
	private float handleRadius;
	
	public SelectMouthInPhotoView(SelectMouthActivity host) {
		super(host);
		this.host = host;
		
		strokePaint.setColor(Color.GREEN);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAlpha(128);
		strokePaint.setAntiAlias(true);
		
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setAntiAlias(true);
	}
	
	public void setHeadBitmap(Bitmap headBitmap) {
		this.headBitmap = headBitmap;
	}
	
	public void setMouthSkeleton(MouthShapeEditor mouthSkeleton) {
		this.mouthSkeleton = mouthSkeleton;
	}

	public float getBitmapScale() {
		return bitmapScale;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Sizes follow the smaller view side. Example: a 400x600 view gives stroke 3.2, handle
		// radius 16 and circle stroke 8.
		strokePaint.setStrokeWidth(Math.min(w, h) * 0.008f);
		handleRadius = Math.min(w, h) * 0.04f;
		circlePaint.setStrokeWidth(handleRadius * 0.5f);
		// The banner is rebuilt on each size change from the current tipText.
		tipView = PreferenceDialogs.createBanner(this, tipText);
		
		if (headBitmap != null) {
			float bitmapWidth = headBitmap.getWidth();
			float bitmapHeight = headBitmap.getHeight();
			// The photo may be drawn up to 1.6 times the view on its limiting side, so it can run
			// past the edges. Example: a 400x600 view and a 200x200 bitmap give scaleX 3.2, scaleY
			// 4.8 and bitmapScale 3.2, so the photo is 640 px wide.
			float overSizeFactor = 1.6f;
			float scaleX = w * overSizeFactor / bitmapWidth;
			float scaleY = h * overSizeFactor / bitmapHeight;
			bitmapScale = Math.min(scaleX, scaleY);
		
			//create the bitmap, size of the entire canvas
			composedBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			Canvas canvas = new Canvas(composedBitmap);
			Paint paint = new Paint();
			paint.setColor(Color.TRANSPARENT);
			paint.setStyle(Style.FILL);
			
			//erase
			canvas.drawRect(0, 0, w, h, paint);
			
			Matrix matrix = new Matrix();
			//image top center + scale
			matrix.postTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
			matrix.postScale(bitmapScale, bitmapScale);
			matrix.postTranslate(w / 2, h * 0.2f);
			
			//draw head
			canvas.drawBitmap(headBitmap, matrix, null);
			
			// faceRect repeats the same transform in integers, so editor coordinates match the
			// drawn photo. Continuing the example: faceW 640 gives left -120, and faceH 640 gives
			// top 120 - 320 = -200.
			int faceW = (int)(bitmapWidth * bitmapScale);
			int faceH = (int)(bitmapHeight * bitmapScale);
			faceRect.left = (w - faceW)/2;
			faceRect.right = faceRect.left + faceW;
			faceRect.top = (int) ((h * 0.2f) - (faceH / 2));
			faceRect.bottom = faceRect.top + faceH;
		}
	}
	
	public void setTipText(String tipText) {
		this.tipText = tipText;
		if (tipView != null) {
			tipView.setContent(null, tipText);
		}
		invalidate();
	}

	public void setDebugBitmap(Bitmap debugBitmap) {
		this.debugBitmap = debugBitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No composed bitmap exists until onSizeChanged has run with a head bitmap set.
		if (composedBitmap != null) {
			canvas.drawBitmap(composedBitmap, 0, 0, null);
		}
		
		mouthSkeleton.draw(canvas, faceRect, strokePaint);
		
		for (int i = 0; i < mouthHandles.length; i++) {
			mouthSkeleton.getHandlePosition(mouthHandles[i], faceRect, mouthPoint);
			// The selected handle gets three concentric red rings; the others get one faint yellow
			// ring.
			if (mouthHandles[i] == selectedHandle) {
				circlePaint.setColor(Color.RED);
				circlePaint.setAlpha(128);
				canvas.drawCircle(mouthPoint.x, mouthPoint.y, handleRadius, circlePaint);
				canvas.drawCircle(mouthPoint.x, mouthPoint.y, handleRadius*2, circlePaint);
				canvas.drawCircle(mouthPoint.x, mouthPoint.y, handleRadius*3, circlePaint);
			} else {
				circlePaint.setColor(Color.YELLOW);
				circlePaint.setAlpha(64);
				canvas.drawCircle(mouthPoint.x, mouthPoint.y, handleRadius, circlePaint);
			}
		}
		
		tipView.draw(canvas);
		if (debugBitmap != null) {
			canvas.drawBitmap(debugBitmap, 0, 0, null);
		}
	}
	
	/**
	 * A scratch point that getHandlePosition overwrites for every handle, so drawing and
	 * hit-testing allocate no PointF.
	 */
	PointF mouthPoint = new PointF();
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean processed = false;
		
		int action = event.getAction();
		float touchX = event.getX();
		float touchY = event.getY();
		
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				selectedHandle = null;
				// Handles farther than half the smaller view side are ignored. Example: a 400x600
				// view gives 200, compared as 40000.
				float nearestDistance = Math.min(getWidth(), getHeight()) / 2;
				nearestDistance *= nearestDistance; // (But compare squared Euclidean distances, to save a sqrt().)
			    for (int i = 0; i < mouthHandles.length; i++) {
			    	mouthSkeleton.getHandlePosition(mouthHandles[i], faceRect, mouthPoint);
			        float dx = mouthPoint.x - touchX;
			        float dy = mouthPoint.y - touchY;
			        float dist = dx * dx + dy * dy;
			        if (dist < nearestDistance) {
			            nearestDistance = dist;
			            selectedHandle = mouthHandles[i];
			        }
			    }
			    
				if (selectedHandle != null) {
					// A snapshot is saved before dragging, so undo() can undo the whole drag in
					// one step.
					mouthSkeleton.saveSnapshot();
					// The drag is anchored to the touch-down point and the handle's start, so each
					// MOVE applies the total offset from the start rather than the step since the
					// last event.
					touchDownX = touchX;
					touchDownY = touchY;
					ControlPoint handleCurrentPos = mouthSkeleton.getHandle(selectedHandle);
					handleStartX = handleCurrentPos.x;
					handleStartY = handleCurrentPos.y;
					invalidate();
				}
				// DOWN is consumed even with no handle hit, so the view still receives the rest of
				// the gesture.
				processed = true;
				break;
			}
			case MotionEvent.ACTION_UP:
				if (selectedHandle != null) {
					// A finished drag leaves a snapshot to undo, so the host's icons are enabled.
					host.setIconsEnabled(true);
					selectedHandle = null;
					invalidate();
				}
				processed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (selectedHandle != null) {
					float dx = touchX - touchDownX;
					float dy = touchY - touchDownY;
					mouthSkeleton.moveHandle(selectedHandle, handleStartX, handleStartY, dx, dy, faceRect);
					invalidate();
				}
				processed = true;
				break;
		}
		return processed;
	}

	public void undo() {
		mouthSkeleton.undo();
		invalidate();
		// When no snapshots remain, the host's icons are disabled again.
		if (!mouthSkeleton.canUndo()) {
			host.setIconsEnabled(false);
		}
	}
}
