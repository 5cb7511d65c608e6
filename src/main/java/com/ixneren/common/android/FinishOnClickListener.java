/*
 * Click listener that calls finish on the activity it was given, on every click.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.view.View;

class FinishOnClickListener implements View.OnClickListener{
	
	final TitleBarController owner;
	
	private final Activity activity;
	
	FinishOnClickListener(TitleBarController owner, Activity activity){
		this.owner = owner;
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
	
}
