package com.ixneren.common.android;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class PointTween {
	private float startX;
	private float startY;
	private long startTime;
	/**
	 * In milliseconds like the times passed in; a duration of 0 makes interpolate divide by zero.
	 */
	int duration;
	private long endTime;
	PointF position = new PointF();
	
	/***
	 * Linear interpolation from point start to point end.  Position's x and y are p(t) = (1−t)a + tb.
	 * 
	 * @param startX
	 * @param startY
	 * @param startTime
	 * @param duration
	 * @param interpolator
	 */
	public PointTween(int startX, int startY, long startTime, int duration,
			Interpolator interpolator) {
		this.startX = startX;
		this.startY = startY;
		this.startTime = startTime; 
		this.duration = duration;
		this.endTime = this.startTime + duration; 
		this.interpolator = interpolator;
	}
	
	Interpolator interpolator = null;
	
	public boolean isFinished(long time) {
		return time >= endTime;
	}
	public PointF interpolate(long time, float endX, float endY) {
		// Example: start 1000, duration 500, time 1250 gives 0.5. Times before the start give
		// negative values and are not clamped.
		float normalizedTime = ((float) (time - startTime))/duration;
		// Clamping to 1 keeps the point at the end once the tween is over.
		if (normalizedTime > 1) {
			normalizedTime = 1;
		}
		
		
		
		if (interpolator != null) {
			// The interpolator changes the pace, not the end points, so 0 and 1 still map to start
			// and end.
			normalizedTime = interpolator.getInterpolation(normalizedTime);
		}
		
		position.x = startX + ((endX - startX) * normalizedTime);
		position.y = startY + ((endY - startY) * normalizedTime);
		// The same PointF instance is reused and overwritten on every call.
		return position;
	}
}
