/*
 * Handles the retry dialog's Cancel button, which RetryDialogTask also reuses for the back key: it
 * ends the account activity with RESULT_CANCELED.
 */
package com.ixneren.vc.android.common.sharing;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The button listener for the retry dialog cancel button.
 */

 final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
  final RetryDialogTask task;
  CancelClickListener(RetryDialogTask task) {
    this.task = task;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    task.activity.setResult(Activity.RESULT_CANCELED);
    task.activity.finish();
  }
  
}
