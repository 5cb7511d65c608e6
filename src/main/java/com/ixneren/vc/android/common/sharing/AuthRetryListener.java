package com.ixneren.vc.android.common.sharing;

import android.content.DialogInterface;

// When the user chooses "ok" in the authentication dialog
 final class AuthRetryListener implements 
  android.content.DialogInterface.OnClickListener {
  final AuthDialogTask task;
  AuthRetryListener(AuthDialogTask task) {this.task = task;}
  /**
   * "Ok" goes to pickAccount, which may prompt or list accounts.
   */
  public void onClick(DialogInterface dialog, int which) {
    task.activity.pickAccount();
  }
  
}
