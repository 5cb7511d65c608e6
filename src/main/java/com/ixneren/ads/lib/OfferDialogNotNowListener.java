/*
 * Handles the offer dialog's decline button: it logs an offerDialogAction event with NotNow and
 * finishes the dialog without opening anything else.
 */
package com.ixneren.ads.lib;

import android.view.View;

import com.ixneren.common.android.AnalyticsFactory;

class OfferDialogNotNowListener implements View.OnClickListener {
  final OfferDialogActivity dialogActivity;
  
  OfferDialogNotNowListener(OfferDialogActivity dialogActivity) {
    this.dialogActivity = dialogActivity;
  }

  public void onClick(View v) {
    AnalyticsFactory.getAnalytics().trackEventWithParams("offerDialogAction", "Clicked", "NotNow");
    dialogActivity.finish();
  }

}
