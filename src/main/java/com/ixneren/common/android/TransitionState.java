/*
 * Times a 400 ms move of focus from fromPos to toPos. start stamps the window, and each update
 * either marks it finished or recomputes the left and right transforms from a decelerating curve
 * of elapsed time.
 */
package com.ixneren.common.android;

class TransitionState {
	final CoverFlowView view;
	int fromPos, toPos;
	private long startTime, endTime;
	boolean finished;

	ItemTransform left;
	ItemTransform right;

	TransitionState(CoverFlowView view) {
		this.view = view;
		// An end time of 0 with finished set makes update before any start simply report finished.
		endTime =0;
		finished = true;
		left = new ItemTransform(this);
		right = new ItemTransform(this);
	}

	public void start(int fromPos, int toPos) {
		this.fromPos = fromPos;
		this.toPos = toPos;
		startTime = System.currentTimeMillis();
		endTime = startTime + 400; // 0.4 seconds
		finished = false;
	}

	boolean isFinished() {
		return finished;
	}

	void reset() {
		finished = true;
	}

	void update() {
		// Once finished, the transforms keep the values from the last frame.
		if (System.currentTimeMillis() >= endTime) {
			finished = true;
		} else {
			float percent = (System.currentTimeMillis() - startTime)
			/ ((float) 400);
			float interpolation = CoverFlowView.decelerateInterpolator.getInterpolation(percent);
			// sign is 1 when moving to a lower position. At interpolation 0, left is at scale 0.85
			// and rotation -78·sign; at 1, left reaches scale 1 and rotation 0 while right reaches
			// 0.85 and 70·sign.
			float sign = fromPos > toPos ? 1 :-1;

			left.scale =  0.85f + (1 - 0.85f) * interpolation;
			left.rotation = -sign * 78 * (1 - interpolation);
			left.translationX = sign* (1 - interpolation) * (view.itemWidth - view.itemSpacing) / 2;

			right.scale = 0.85f + (1 - 0.85f) * (1 - interpolation);
			right.rotation = sign * 70 * interpolation;
			right.translationX =sign *  (1 - interpolation) * (view.itemWidth - view.itemSpacing) / 2;
		}
	}
}
