/*
 * Finishes FeedPostActivity with RESULT_OK when the feed request completes; error and cancel
 * handling are inherited from FeedRequestListener.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.os.Bundle;

class FeedPostedListener extends FeedRequestListener {
  final FeedPostActivity activity;

  FeedPostedListener(FeedPostActivity activity) {
    super(activity);
    this.activity = activity;
  }

  public void a(Bundle values) {
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }
}
