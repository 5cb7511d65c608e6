/*
 * Handles the "don't authenticate" button: it ends the account activity held by the dialog task
 * with RESULT_CANCELED and closes it.
 */
package com.ixneren.vc.android.common.sharing;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The button listener for the "don't authenticate" choice
 */

 final class AuthCancelListener implements android.content.DialogInterface.OnClickListener {
  private final AuthDialogTask task;
  AuthCancelListener(AuthDialogTask task) {this.task = task;}
  
  
  public void onClick(DialogInterface dialog, int which) {
    task.activity.setResult(Activity.RESULT_CANCELED);
    task.activity.finish();
  }
  
}
