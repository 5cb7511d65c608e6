/*
 * Positive-button handler of the Facebook retry dialog. It starts the configured retry activity
 * with the movie id under "mid", and ShareActivity closes itself through its dismiss listener.
 */
package com.ixneren.vc.android.common.sharing;

import android.content.DialogInterface;
import android.content.Intent;

class ShareDialogListener
 implements DialogInterface.OnClickListener
{
	ShareDialogListener(ShareActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final Intent intent = new Intent(activity.getApplicationContext(), ShareSettings.facebookRetryActivity);
		intent.putExtra("mid", activity.movieId);
		activity.startActivity(intent);		
	}
	
	/**
	 * execution reference to the parent activity that instantiated
	 * this task.
	 */
	final ShareActivity activity;
}
