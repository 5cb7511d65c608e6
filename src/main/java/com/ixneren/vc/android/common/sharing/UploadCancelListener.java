package com.ixneren.vc.android.common.sharing;

import android.content.DialogInterface;

/**
 * Listener to call when upload progress dialogs are canceled
 */

final class UploadCancelListener implements android.content.DialogInterface.OnCancelListener {
  final UploadActivityBase activity;
  
  UploadCancelListener(UploadActivityBase activity) {
    this.activity = activity;
  }
  
  /**
   * Only finishes the activity; nothing here removes queued requests.
   */
  public void onCancel(DialogInterface dialog) {
    activity.finish();
  }
  
}
