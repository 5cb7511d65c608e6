/*
 * Lets the user place four mouth handles over a face image and keeps a ten-point outline in step
 * with them. Positions are fractions from 0 to 1, so the same state draws into any Rect and
 * converts to bitmap pixels in createMask. A drag goes through moveHandle, which clamps the moved
 * handle and then calls enforceConstraints. That may move other handles, and it ends by
 * recomputing the six derived points. undo restores the last snapshot and recomputes them the same
 * way, so saveSnapshot must be called before a change for undo to reach the earlier state.
 */
package com.ixneren.vc.android.export;

import static java.lang.Math.max;
import static java.lang.Math.min;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

public class MouthShapeEditor {
	private ControlPoint left;
	private ControlPoint right;
	private ControlPoint centerTop;
	private ControlPoint centerBottom;
	
	/**
	 * Set only by updateDerivedPoints, which must run after any handle change for draw to stay
	 * current.
	 */
	private PointF upperRight = new PointF();
	private PointF upperLeft = new PointF();
	private PointF outerUpperRight = new PointF();
	private PointF outerUpperLeft = new PointF();
	
	private PointF lowerRight = new PointF();
	private PointF lowerLeft = new PointF();
	
	/**
	 * Reused and reset on each draw call instead of being allocated per frame.
	 */
	private Path outline = new Path();
	
	/**
	 * Unbounded; the most recent snapshot is undone first.
	 */
	private ArrayList<Snapshot> history = new ArrayList<Snapshot>();

	/**
	 * With corners at 0.3 and 0.7 (w = 0.4), centerTop lands at y 0.834 and centerBottom at 0.878.
	 * All four handles stay manual, so the first drag may re-place the others.
	 */
	public MouthShapeEditor() {
		left = new ControlPoint(0.3f, 0.85f);
		right = new ControlPoint(0.7f, 0.85f);
		
		float centerX = (left.x + right.x) / 2f;
		float centerY = (left.y + right.y) / 2f;
		
		float w = right.x - left.x;
		centerTop = new ControlPoint(centerX, centerY - 0.04f * w);
		centerBottom = new ControlPoint(centerX, centerY + 0.07f * w);
		
		updateDerivedPoints();
	}
	
	/**
	 * Adds the offsets to the landmark pixels, then divides by the bitmap size. Both center
	 * handles take their x from xs[2]. manual is false, so loaded positions are not re-placed by
	 * enforceConstraints.
	 */
	public MouthShapeEditor(String serialized, Bitmap originalBitmap, int xOffset, int yOffset) {
		
		float width = originalBitmap.getWidth();
		float height = originalBitmap.getHeight();
		
		Landmarks ls = new Landmarks(serialized);
		left = new ControlPoint((ls.left + xOffset)  / width, (ls.top + yOffset)/ height, false);
		right = new ControlPoint((ls.right + xOffset) / width, (ls.bottom + yOffset) / height, false);
		centerTop = new ControlPoint((ls.xs[2] + xOffset) / width, (ls.topYs[2] + yOffset) / height, false);
		centerBottom = new ControlPoint((ls.xs[2] + xOffset) / width, (ls.baseYs[2] + yOffset) / height, false);
		
		updateDerivedPoints();
	}

	/**
	 * Builds the outline along the top from right to left, then back along the bottom through
	 * centerBottom.
	 */
	public void draw(Canvas canvas, Rect frame, Paint paint) {
		outline.reset();
		outline.moveTo(toPixelX(right.x, frame), toPixelY(right.y, frame));
		outline.lineTo(toPixelX(upperRight.x, frame), toPixelY(upperRight.y, frame));
		outline.lineTo(toPixelX(outerUpperRight.x, frame), toPixelY(outerUpperRight.y, frame));
		outline.lineTo(toPixelX(centerTop.x, frame), toPixelY(centerTop.y, frame));
		outline.lineTo(toPixelX(outerUpperLeft.x, frame), toPixelY(outerUpperLeft.y, frame));
		outline.lineTo(toPixelX(upperLeft.x, frame), toPixelY(upperLeft.y, frame));		
		outline.lineTo(toPixelX(left.x, frame), toPixelY(left.y, frame));
		
		outline.lineTo(toPixelX(lowerLeft.x, frame), toPixelY(lowerLeft.y, frame));
		outline.lineTo(toPixelX(centerBottom.x, frame), toPixelY(centerBottom.y, frame));
		outline.lineTo(toPixelX(lowerRight.x, frame), toPixelY(lowerRight.y, frame));
		outline.close();
		
		// With a null paint the path is still rebuilt, but nothing is drawn.
		if (null != paint) {
			canvas.drawPath(outline, paint);
		}
	}

	/**
	 * Example: frame left 100, width 400, x 0.3 gives 220.
	 */
	private float toPixelX(float x, Rect frame) {
		return frame.left + frame.width() * x;
	}
	
	private float toPixelY(float y, Rect frame) {
		return frame.top + frame.height() * y;
	}
	
	/**
	 * Stores copies, so later drags on the live handles leave history unchanged.
	 */
	public void saveSnapshot() {
		Snapshot s = new Snapshot();
		s.left = new ControlPoint(left);
		s.right = new ControlPoint(right);
		s.centerTop = new ControlPoint(centerTop);
		s.centerBottom = new ControlPoint(centerBottom);
		
		history.add(s);
	}
	
	/**
	 * copyFrom keeps the same ControlPoint objects, so references returned by getHandle stay
	 * valid.
	 */
	public void undo() {
		if (canUndo()) {
			Snapshot s = history.remove(history.size() - 1);
			
			left.copyFrom(s.left);
			right.copyFrom(s.right);
			centerTop.copyFrom(s.centerTop);
			centerBottom.copyFrom(s.centerBottom);
			
			updateDerivedPoints();
		}
	}
	
	public boolean canUndo() {
		return history.size() > 0;
	}
	
	private void updateDerivedPoints() {
		float w = right.x - left.x;
		lowerRight.x = min(1f, centerBottom.x + 0.2f * w);
		lowerLeft.x  = max(0f, centerBottom.x - 0.2f * w);
		lowerRight.y = centerBottom.y;
		lowerLeft.y  = centerBottom.y;		
		
		float topY = max(0f, centerTop.y - 0.015f * w);
		
		upperRight.y = topY;
		upperLeft.y = topY;
		outerUpperLeft.y = topY;
		outerUpperRight.y = topY;
		
		outerUpperRight.x = min(1f, centerTop.x + 0.07f * w);
		outerUpperLeft.x = max(0f, centerTop.x - 0.07f * w);
		
		upperRight.x = min(1f, centerTop.x + 0.18f * w);
		upperLeft.x = max(0f, centerTop.x - 0.18f * w);
	}
	
	private void enforceConstraints(Handle handle) {
		if (handle == Handle.RIGHT) {
			right.manual = false;
			if (left.manual) {
				left.y = right.y;
			}
			
			// Keeps the corners at least 0.1 apart by moving the other corner. Clamping at 0 can
			// leave them closer.
			if (left.x > right.x - 0.1f) {
				left.x = max(0f, right.x - 0.1f);
			}
			
			float centerX = (left.x + right.x) / 2f;
			float centerY = (left.y + right.y) / 2f;
			
			float w = right.x - left.x;
			float h = 0.03f * w;
			
			// Re-centred if still manual, outside the corner span, or less than h above the
			// midline. Example: corners 0.3 and 0.7 at y 0.85 give h 0.012, so centerTop must stay
			// below y 0.838.
			if (centerTop.manual || (centerTop.x <= left.x)
					|| (centerTop.x >= right.x)
					|| (centerTop.y >= centerY - h)) {
				centerTop.x = centerX;
				centerTop.y = max(0f, centerY - 0.04f * w);
			}
			
			if (centerBottom.manual || (centerBottom.x <= left.x) 
					|| (centerBottom.x >= right.x)
					|| (centerBottom.y <= centerY + h)) {
				centerBottom.x = (left.x + right.x) / 2f;
				centerBottom.y = min(1f, centerY + 0.07f * w);						
			}			
		}
		
		if (handle == Handle.LEFT) {
			left.manual = false;
			// A right corner never moved by hand follows the left corner's height.
			if (right.manual) {
				right.y = left.y;
			}
			
			if (left.x > right.x - 0.1f) {
				right.x = min(1f, left.x + 0.1f);	
			}
			
			float centerX = (left.x + right.x) / 2f;
			float centerY = (left.y + right.y) / 2f;
			
			float w = right.x - left.x;
			float h = 0.03f * w;
			
			if (centerTop.manual || (centerTop.x <= left.x)
					|| (centerTop.x >= right.x)
					|| (centerTop.y >= centerY - h)) {
				centerTop.x = centerX;
				centerTop.y = max(0f, centerY - 0.04f * w);
			}
			
			if (centerBottom.manual || (centerBottom.x <= left.x) 
					|| (centerBottom.x >= right.x)
					|| (centerBottom.y <= centerY + h)) {
				centerBottom.x = (left.x + right.x) / 2f;
				centerBottom.y = min(1f, centerY + 0.07f * w);						
			}			
		}		

		// w is taken before a corner is pushed out, so the gap uses the old width.
		if (handle == Handle.CENTER_TOP) {
			centerTop.manual = false;
			float w = right.x - left.x;
			if (centerTop.x >= right.x) {
				right.x = centerTop.x;
			}			
			if (centerTop.x <= left.x) {
				left.x = centerTop.x;
			}
			
			// Keeps centerBottom at least 0.06 × w below centerTop by pushing it down, clamped at
			// 1.
			if (centerTop.y + 2f*w*0.03f > centerBottom.y) {
				centerBottom.y = min(1f, centerTop.y + 2f * w * 0.03f );
			}
		}

		if (handle == Handle.CENTER_BOTTOM) {
			centerBottom.manual = false;
			float w = right.x - left.x;
			if (centerBottom.x >= right.x) {
				right.x = centerBottom.x;			
			}
						
			if (centerBottom.x <= left.x) {
				left.x = centerBottom.x;
			}
			if (centerTop.y + 2f*w*0.03f > centerBottom.y) {
				centerTop.y = max(0f, centerBottom.y - w * 2f * 0.03f);			
			}
		}
		updateDerivedPoints();
	}

	/**
	 * prev values are the normalized start of the drag and dx, dy are pixel deltas. With a 400 px
	 * frame, dx 40 adds 0.1.
	 */
	public void moveHandle(Handle handle, float prevX, float prevY, float dx, float dy, Rect frame) {
		float x = dx / frame.width() + prevX;
		float y = dy / frame.height() + prevY;
		
		ControlPoint cp = getHandle(handle);
		cp.x = Math.min(1f, Math.max(0f, x));
		cp.y = Math.min(1f, Math.max(0f, y));
		
		enforceConstraints(handle);
	}
	
	/**
	 * Fills the caller's PointF instead of returning a new one.
	 */
	public void getHandlePosition(Handle handle, Rect frame, PointF position) {
		ControlPoint cp = getHandle(handle);
		position.x = toPixelX(cp.x, frame);
		position.y = toPixelY(cp.y, frame);
	}
	
	/**
	 * Returns the live handle, so changes made through it skip the constraints and derived-point
	 * update.
	 */
	public ControlPoint getHandle(Handle handle) {
		ControlPoint cp = null;
		switch (handle) {
		case LEFT:
			cp = left;
			break;
		case RIGHT:
			cp = right;
			break;
		case CENTER_TOP:
			cp = centerTop;
			break;
		case CENTER_BOTTOM:
			cp = centerBottom;
			break;
		}
		return cp;
	}
	
	public float getUpperLeftY() {
		return upperLeft.y;
	}
	
	public float getLeftX() {
		return left.x;
	}
	
	public float getRightX() {
		return right.x;
	}
	
	public float getCenterTopX() {
		return centerTop.x;
	}
	
	public float getCenterTopY() {
		return centerTop.y;
	}
	
	
	/**
	 * Reverses the serialized constructor: fraction times bitmap size, minus the offset, truncated
	 * by the int cast. originalBitmap supplies only the size.
	 */
	public Landmarks createMask(Bitmap originalBitmap, Bitmap maskBitmap, int xOffset, int yOffset) {
		
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		
		int maskLeft = (int) (left.x * width) - xOffset;
		int maskTop = (int) (left.y * height) - yOffset;
		int maskRight = (int) (right.x * width) - xOffset;
		int maskBottom = (int) (right.y * height) - yOffset;
		int maskCenterTopX = (int) (centerTop.x * width) - xOffset;
		int maskCenterTopY = (int) (centerTop.y * height) - yOffset;
		int maskCenterBottomX = (int) (centerBottom.x * width) - xOffset;
		int maskCenterBottomY = (int) (centerBottom.y * height) - yOffset;		
		
		return new Landmarks(
				maskBitmap, 
				maskLeft, maskTop, 
				maskRight, maskBottom,
				maskCenterTopX, maskCenterTopY,
				maskCenterBottomX, maskCenterBottomY);		
	}	
}
