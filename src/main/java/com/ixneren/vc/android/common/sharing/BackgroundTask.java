package com.ixneren.vc.android.common.sharing;

import android.os.AsyncTask;

/**
 * Runs the activity's authentication work in the background.
 */
class BackgroundTask extends AsyncTask<Void,Void,Void>
{
	BackgroundTask(YouTubeAccountActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Executes the work in the background.
	 */
	@Override
	protected Void doInBackground(Void... params) {
    	// Runs on the AsyncTask worker thread, not the UI thread.
    	activity.authenticate();
    	return null;
	}
	
	/**
	 * execution reference to the parent activity that instantiated 
	 * this task.
	 */
	final YouTubeAccountActivity activity;
}
