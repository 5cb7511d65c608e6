package com.ixneren.common.android;

class ScrollState {
	final CoverFlowView view;
	private long startTime, endTime;
	private boolean finished;
	boolean ended;
	private float progress;

	ScrollState(CoverFlowView view) {
		this.view = view;
		endTime = 0;
		finished = true;
		ended = false;
		progress = 0;
	}

	public void start() {
		startTime = System.currentTimeMillis();
		endTime = startTime + 200; // 0.2 seconds
		finished = false;
	}

	boolean isFinished() {
		return finished;
	}

	void reset() {
		endTime = 0;
		finished = false;
	}

	/**
	 * ended is true for exactly one update() after a reset, the tap on the focused cover; the next
	 * call clears it. The animation that start() begins ends without it.
	 */
	void update() {
		if (finished) {
			ended = false;
		} else if (System.currentTimeMillis() >= endTime) {
			finished = true;
			ended = endTime == 0;
			progress = 0;
		} else {
			float percent = (System.currentTimeMillis() - startTime)
			/ 200f;
			// Progress rises from 0 toward 1 over the first 100 ms, then falls back toward 0 by
			// 200 ms. For example, percent 0.75 uses the interpolation of 0.5.
			if (percent <= 0.5) {
				progress = CoverFlowView.decelerateInterpolator.getInterpolation(percent * 2);
			} else {
				progress = CoverFlowView.accelerateDecelerateInterpolator.getInterpolation((1-percent)*2);
			}
		}
	}

	/**
	 *
	 * @return values from 0 to 1, to the computed point in time
	 */
	public float getProgress() {
		return progress;
	}
}
