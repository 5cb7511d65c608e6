/*
 * Shows an alert whose message is prefixed with "Error : ", and hands its dismissal to a
 * DismissListener built from the activity and the finish flag.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows an error dialog that cancels the activity when dismissed, and finishes it unless told otherwise
 */
public class ErrorDialog {
  public static void show(Activity activity, String message, String title,
      int iconResId) {
    // Defaults to finishing the activity when the dialog is dismissed.
    show(activity, message, title, iconResId, true);
  }

  public static void show(Activity activity, String message, String title,
      int iconResId, boolean finishActivity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage("Error : " + message);
    builder.setIcon(iconResId);
    builder.setTitle(title);
    // With a null click listener, OK only dismisses the dialog, and that dismissal runs the
    // DismissListener.
    builder.setPositiveButton(android.R.string.ok, null);

    AlertDialog alertDialog = builder.create();
    alertDialog.setOnDismissListener(new DismissListener(activity, finishActivity));
    alertDialog.show();
  }
}
