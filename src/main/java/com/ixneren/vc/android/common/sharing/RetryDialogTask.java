package com.ixneren.vc.android.common.sharing;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Run on the UI thread; Retry picks an account again, Cancel (or the back key) finishes with
 * RESULT_CANCELED.
 */
final class RetryDialogTask implements Runnable {
  final YouTubeAccountActivity activity;
  RetryDialogTask(YouTubeAccountActivity activity) {this.activity = activity;}

  public void run() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(
        activity);
    builder.setPositiveButton(
        activity.
         getString(Config.retryResId),
        new RetryClickListener(this));
    builder.setNegativeButton(
        activity.getString(Config.cancelResId),
        new CancelClickListener(this));
    // The back key ends like Cancel.
    builder.setOnCancelListener(dialog -> new CancelClickListener(this).onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
    builder.create().show();
 
      }

}
