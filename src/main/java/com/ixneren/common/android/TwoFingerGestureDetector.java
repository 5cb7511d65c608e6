/*
 * Turns raw MotionEvents into a one- or two-finger gesture of pan (deltaX, deltaY), rotation in
 * degrees and scale, and reports it to a GestureListener. onTouchEvent tracks up to two pointer
 * ids and their start points. Each event it handles recomputes the gesture in updateGesture from
 * start and current positions, and reports through onGestureUpdated when the thresholds are met.
 * Adding or lifting a finger ends the current gesture and restarts from fresh start points, so
 * values are relative to the latest finger set. A full up or cancel ends the gesture and clears
 * both ids.
 */
package com.ixneren.common.android;

import android.view.MotionEvent;

public class TwoFingerGestureDetector {
	/**
	 * Ids of the tracked fingers; -1 means no finger is tracked in that slot.
	 */
	int pointerId1;
	int pointerId2;
	float startX;
	float startY;
	float currentX;
	float currentY;
	float secondStartX;

	float secondStartY;
	private float deltaX=0;
	private float deltaY=0;
	private float rotation=0;
	private float scale=1;
	/**
	 * Set once the finger distance passes the pinch threshold, so a pinch stays a pinch until the
	 * gesture ends or the first finger lifts.
	 */
	private boolean scaling=false;
	float secondX;
	float secondY;
	private GestureListener listener;

	
	public TwoFingerGestureDetector(GestureListener listener) {
		pointerId1 = -1;
		pointerId2 = -1;
		this.listener = listener;
	}
	
	public float getDeltaX() {
		return deltaX;
	}
	
	public float getDeltaY() {
		return deltaY;
	}
	
	public float getRotation() {
		return rotation;
	}
	
	public float getScale() {
		return scale;
	}
	
	public boolean onTouchEvent(MotionEvent e) {
		boolean result = true;
		
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN always carries pointer index 0, so this takes the first finger's id.
			pointerId1=e.getPointerId((e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			// Guard against findPointerIndex() returning -1
			int firstPointerIndex = e.findPointerIndex(pointerId1);
			if (firstPointerIndex > -1) {
				startX = e.getX(firstPointerIndex);		
				startY	= e.getY(firstPointerIndex);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the first extra finger becomes the second pointer; any further fingers are
			// ignored.
			if (pointerId2 < 0) {
				// The one-finger pan ends here, its values are cleared, and the first finger's
				// start moves to its current position, so two-finger values start from zero.
				listener.onGestureEnded(this);
				deltaX = 0;
				deltaY = 0;
				firstPointerIndex = e.findPointerIndex(pointerId1);
				if (firstPointerIndex > -1) {
					startX = e.getX(firstPointerIndex);		
					startY	= e.getY(firstPointerIndex);
				}
				pointerId2=e.getPointerId((e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				// Guard against findPointerIndex() returning -1
				int secondPointerIndex = e.findPointerIndex(pointerId2);
				if (secondPointerIndex > -1) {
					secondStartX = e.getX(secondPointerIndex);
					secondStartY = e.getY(secondPointerIndex);
				}
				updatePointers(e);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			updatePointers(e);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			boolean swapped = false;
				
			int endedPointerId = e.getPointerId((e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			// If the second finger lifts, tracking falls back to the first. If the first lifts,
			// the second takes its place. Any other finger lifting changes neither id.
			if (endedPointerId == pointerId2) {
				pointerId2 = -1;
				swapped = true;
			} else if (endedPointerId == pointerId1) {
				pointerId1 = pointerId2;				
				startX = secondStartX;
				startY = secondStartY;
				pointerId2 = -1;
				scaling = false;
				swapped = true;				
			}
			
			if (swapped) {
				// As when a finger comes down, the gesture so far ends and the one that goes on
				// starts from fresh start points.
				endGesture();
				// Guard against findPointerIndex() returning -1
				firstPointerIndex = e.findPointerIndex(pointerId1);
				if (firstPointerIndex > -1) {
					startX = e.getX(firstPointerIndex);		
					startY	= e.getY(firstPointerIndex);
				}
			}
			updatePointers(e);			
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A final update with the last positions is made before the gesture ends.
			updatePointers(e);
			endGesture();
			pointerId1 = -1;
			pointerId2 = -1;
			break;

		default:
			// Actions not handled here return false.
			result = false;
			break;
		}
		
		return result;		
	}
	
	/**
	 * Tells the listener the gesture ended, and clears its pan, rotation and scale.
	 */
	private void endGesture() {
		listener.onGestureEnded(this);
		rotation = 0;
		deltaX = 0;
		deltaY = 0;
		scale = 1;
		scaling = false;
	}
	
	private void updatePointers(MotionEvent e) {
		if (pointerId1 >= 0) {
			// With a single pointer, the event's default coordinates are used directly.
			if (e.getPointerCount() <= 1) {
				currentX = e.getX();
				currentY = e.getY();
			} else {
				int pointerIndex = e.findPointerIndex(pointerId1);
				if (pointerIndex > -1) {
					currentX = e.getX(pointerIndex);
					currentY = e.getY(pointerIndex);
				}
			}
			
			if (pointerId2 >= 0) {
				int secondPointerIndex = e.findPointerIndex(pointerId2);
				if (secondPointerIndex > -1) {
					secondX = e.getX(secondPointerIndex);
					secondY = e.getY(secondPointerIndex);				
				}
			}
			// Nothing is computed while no first pointer is tracked.
			updateGesture();
		}
	}
	
	private void updateGesture() {
		float dx1 = currentX - startX;
		float dy1	= currentY - startY;

		if (pointerId2 < 0) {
			// A one-finger pan is reported only once it moves more than 15 px on an axis, and
			// after that it keeps updating even inside that range. For example, a 10 px drag
			// reports nothing, while a 20 px drag reports deltaX 20.
			if (deltaX != 0 || deltaY !=0 || scale != 1 ||rotation != 0 || Math.abs(dx1) > 15 || Math.abs(dy1) > 15) {
				deltaX = dx1;
				deltaY = dy1;
				listener.onGestureUpdated(this);
			}
		} else {
			float dx2 = secondX - secondStartX;
			float dy2 = secondY - secondStartY;

			float sdx = secondStartX - startX;
			float sdy = secondStartY - startY;
			float cdx = secondX - currentX;
			float cdy = secondY - currentY;
			
			float startDistance = (float) Math.sqrt(sdx * sdx + sdy * sdy);
			float currentDistance = (float) Math.sqrt(cdx * cdx + cdy * cdy);
			
			// A pinch starts when the finger distance changes by more than 25 px. Scale is current
			// distance over start distance, so 100 px growing to 150 px gives 1.5, and pan is
			// zeroed.
			if (scaling || Math.abs(startDistance - currentDistance) > 25) {
				scale = currentDistance/startDistance;		
				scaling = true;
				
				double startAngle = Math.atan2(sdy, sdx);
				double endAngle = Math.atan2(cdy, cdx);
				// The angle difference isn't wrapped, so it lies between -360 and 360; for
				// example, a line turning from 170 to -170 degrees gives -340.
				rotation = (float) Math.toDegrees(endAngle - startAngle);
				
				deltaX = 0;
				deltaY = 0;
				listener.onGestureUpdated(this);
			} else {
				// When not pinching, fingers that moved by amounts differing by 8 px or more count
				// as a rotation, and the pan is taken from the finger that moved less; otherwise
				// it is a plain pan of the first finger.
				float distanceFromFinger1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
				float distanceFromFinger2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
				
				if ((rotation != 0) || Math.abs(distanceFromFinger1 - distanceFromFinger2) >=8) {
					double startAngle = Math.atan2(sdy,  sdx);
					double endAngle = Math.atan2(cdy, cdx);
					rotation = (float) Math.toDegrees(endAngle - startAngle);
					scale = 1;
					if (distanceFromFinger1 <= distanceFromFinger2) {
						deltaX = dx1;
						deltaY = dy1;
					} else {
						deltaX = dx2;
						deltaY = dy2;					
					}
					listener.onGestureUpdated(this);	
				} else {
					rotation = 0;
					scale = 1;
					deltaX = dx1;
					deltaY = dy1;					
					listener.onGestureUpdated(this);
				}
			}			
		}
	}
}
