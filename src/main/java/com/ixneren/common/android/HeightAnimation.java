/*
 * Animates a view's layout height between two values, hiding the view whenever the height reaches
 * zero.
 */
package com.ixneren.common.android;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class HeightAnimation extends Animation {
	private int toHeight;
	private int fromHeight;
	private View view; 

	public HeightAnimation(View view, int fromHeight, int toHeight) {
		this.view=view;
		this.fromHeight = fromHeight;
		this.toHeight = toHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		// The height is a linear blend truncated to int; for example, 0 to 200 at time 0.25 gives
		// 50.
		int height = fromHeight + (int)((toHeight - fromHeight) * interpolatedTime);
		view.getLayoutParams().height = height;
		// Visibility follows the height on every frame, so collapsing to 0 ends with GONE and any
		// nonzero frame shows the view.
		if (height == 0 ) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		// A layout pass is requested so the changed height in the layout params takes effect.
		view.requestLayout();
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
