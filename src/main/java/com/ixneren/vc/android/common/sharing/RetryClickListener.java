package com.ixneren.vc.android.common.sharing;

import android.content.DialogInterface;

/**
 * The button listener for the "retry" dialog
 */

 final class RetryClickListener implements android.content.DialogInterface.OnClickListener {
  final RetryDialogTask task;
  RetryClickListener(RetryDialogTask task) {
    this.task = task;
  }
  
  /**
   * pickAccount reuses a cached result or prompts, unlike authenticate's silent token request.
   */
  public void onClick(DialogInterface dialog, int which) {
    // retries to pick an account.
    task.activity.pickAccount();
  }
  
}
