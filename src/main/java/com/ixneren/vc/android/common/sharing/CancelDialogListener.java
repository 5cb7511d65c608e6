package com.ixneren.vc.android.common.sharing;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A listener that is called when a dialog is canceled (usually the user 
 * presses the back key to cancel).
 */
class CancelDialogListener
 implements DialogInterface.OnCancelListener
{
	/**
	 * creates a listener for a specific activity
	 * @param task The dialog task whose activity the dialog is running in.
	 */
	CancelDialogListener(AuthDialogTask task){
		// Accessed through the holder's activity field, which must be set before the dialog can be
		// canceled.
		this.task = task;
	}
	
	/**
	 * Called on dialog cancel. sets the result code of the calling activity
	 * and finishes it.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		//Cancels the share activity.
		task.activity.setResult(Activity.RESULT_CANCELED);
		// The canceled result is set before finish so the caller receives it.
		task.activity.finish();
	}
	
	/**
	 * the dialog task that holds the parent activity.
	 */
	final AuthDialogTask task;			
}
