/*
 * Handles the offer dialog's accept button: it starts OfferWallActivity from the dialog, logs an
 * offerDialogAction event with Yes, then finishes the dialog so the wall is left on screen.
 */
package com.ixneren.ads.lib;

import android.content.Intent;
import android.view.View;

import com.ixneren.common.android.AnalyticsFactory;

class OfferDialogYesListener implements View.OnClickListener {
  final OfferDialogActivity dialogActivity;
  
  OfferDialogYesListener(OfferDialogActivity dialogActivity) {
    this.dialogActivity = dialogActivity;
  }

  public void onClick(View v) {
    dialogActivity.startActivity(new Intent(dialogActivity, OfferWallActivity.class));
    AnalyticsFactory.getAnalytics().trackEventWithParams("offerDialogAction", "Clicked", "Yes");
    dialogActivity.finish();
  }

}
