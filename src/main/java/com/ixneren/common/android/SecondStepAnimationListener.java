package com.ixneren.common.android;

import android.view.animation.Animation;

/**
 * Runs when the subscription view finishes sliding in, and then shows the subscription step.
 */
class SecondStepAnimationListener implements Animation.AnimationListener {
	final FeedbackActivity activity;

	SecondStepAnimationListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	/**
	 * The step is shown only once the slide-in has ended, so it appears with the view in place.
	 */
	public void onAnimationEnd(Animation animation) {
		activity.showSecondStep();
	}

	public void onAnimationRepeat(Animation animation) {
		//not used
	}

	public void onAnimationStart(Animation animation) {
		//not used
	}
}
