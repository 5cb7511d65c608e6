package com.ixneren.vc.android.common.sharing;

import android.app.AlertDialog;

/**
 * Run on the UI thread; Retry picks an account again, Cancel finishes with RESULT_CANCELED.
 */
final class RetryDialogTask implements Runnable {
  final YouTubeAccountActivity activity;
  RetryDialogTask(YouTubeAccountActivity a) {activity = a;}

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
    builder.create().show();
 
      }

}
