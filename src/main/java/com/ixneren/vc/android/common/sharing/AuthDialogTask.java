/*
 * Builds and shows the authentication prompt. YouTubeAccountActivity runs it on the UI thread when
 * no usable account is found. "Ok" asks the activity to pick an account again, "Nope." ends it
 * cancelled, and the back key goes to CancelDialogListener.
 */
package com.ixneren.vc.android.common.sharing;

import android.app.AlertDialog;

/**
 * The authentication dialog. Contains either "Ok" or "Nope.".
 */

 final class AuthDialogTask 
  implements Runnable {
  final YouTubeAccountActivity activity;
  AuthDialogTask(YouTubeAccountActivity activity) {this.activity = activity;}
  public void run() {
    AlertDialog.Builder builder = new AlertDialog.Builder(
        activity);
    builder.setMessage(Config.authPromptResId);
    builder.setPositiveButton("Ok",
        new AuthRetryListener(this));
    builder.setNegativeButton("Nope.",
      new AuthCancelListener(this));
    builder.setOnCancelListener(new CancelDialogListener(this));
    builder.create().show();
    
  }
  
}
