/*
 * Handles cancellation of the wall's dialog: it reports RESULT_CANCELED to whichever activity
 * started the wall, then closes the wall activity.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.DialogInterface;

class OfferWallCancelListener implements DialogInterface.OnCancelListener {
  final OfferWallActivity wallActivity;
  
  OfferWallCancelListener(OfferWallActivity wallActivity) {
    this.wallActivity = wallActivity;
  }

  public void onCancel(DialogInterface dialog) {
    wallActivity.setResult(Activity.RESULT_CANCELED);
    wallActivity.finish();
  }
}
