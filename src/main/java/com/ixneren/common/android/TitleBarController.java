package com.ixneren.common.android;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Controller for a standard title bar.
 */
public class TitleBarController{
	private final ViewIds ids;
	private final Activity activity;
	
	/**
	 * Define resource-ids needed by the title bar, and bind any events to the 
	 * common elements.
	 * 
	 * @param ids The view ids of the title bar elements.
	 * @param activity The activity using the title bar.
	 */
	public TitleBarController(ViewIds ids, Activity activity) {
		this.ids = ids;
		this.activity = activity;
		
		// The back button is optional. If it exists, pressing it finishes the activity.
		Button buttonBack = (Button)activity.findViewById(ids.backButtonId);
		if (buttonBack != null){
			buttonBack.setOnClickListener(new FinishOnClickListener(this, activity));
		}
	}
	
	/**
	 * Sets the title bar text, or the activity title if there is no title view.
	 */
	public void setTitleText(CharSequence text){
		TextView viewTitle = (TextView)activity.findViewById(ids.titleId);
		if (viewTitle != null){
			viewTitle.setText(text);
		}else{
			activity.setTitle(text);	
		}
	}
	
	public void setTitleRes(int stringId){
		setTitleText(activity.getResources().getString(stringId));
	}
	
	
	/**
	 * Sets the visibility of the progress indicator.
	 */
	public void setProgressVisible(boolean visible){
		ProgressBar spinner = (ProgressBar) activity.findViewById(ids.progressBarId);
		spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Hides the back button (but leaves the rest of title bar)
	 */
	public void hideButton(){
		Button buttonBack = (Button)activity.findViewById(ids.backButtonId);
		if (buttonBack != null){
			buttonBack.setVisibility(View.GONE);
			buttonBack.setOnClickListener(null);
		}
	}
	
	/**
	 * Gets the icon strip, if present.
	 * @return the program's IconStrip
	 */
	public IconStrip getIconStrip(){
		return (IconStrip)activity.findViewById(ids.iconStripId);
	}
}
