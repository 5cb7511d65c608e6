/*
 * Finishes the animated switch to a bug or idea form once the form's slide-in ends; the start and
 * repeat callbacks do nothing.
 */
package com.ixneren.common.android;

import android.view.animation.Animation;

class FormAnimationListener implements Animation.AnimationListener {
	final FeedbackActivity activity;
	private final boolean isBug;

	FormAnimationListener(FeedbackActivity activity, boolean isBug) {
		this.activity = activity;
		this.isBug = isBug;
	}

	/**
	 * Runs the same three steps that showForm runs at once on restore; until this point the form
	 * fields are still null.
	 */
	public void onAnimationEnd(Animation animation) {
		activity.hideButtons();
		activity.setTitle(isBug ? activity.feedbackLayout.bugTitleRes : activity.feedbackLayout.ideaTitleRes);
		activity.setupForm();
	}

	public void onAnimationRepeat(Animation animation) {
		//not used
	}

	public void onAnimationStart(Animation animation) {
		//not used
	}
}
