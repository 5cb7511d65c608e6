/*
 * The base callback for FeedPostActivity's requests. Its Bundle callback does nothing and is
 * overridden by subclasses. Each error callback logs, shows the configured error dialog and
 * finishes with RESULT_CANCELED. The no-argument callback finishes as canceled without a dialog.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.ixneren.common.android.Logger;

class FeedRequestListener implements com.a.a.g {
  final FeedPostActivity activity;

  FeedRequestListener(FeedPostActivity activity) {
    this.activity = activity;
  }

  public void a(Bundle values) {

  }

  public void a(com.a.a.d e) {
    logError(e);
    // The text comes from the config's resource ids, so those ids must be set before any error
    // arrives.
    ErrorDialog.show(activity, activity.getString(activity.config.errorMessageRes), activity
        .getString(activity.config.errorTitleRes), activity.config.errorIconRes);
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }

  public void a(com.a.a.h e) {
    logError(e);
    ErrorDialog.show(activity, activity.getString(activity.config.errorMessageRes), activity
        .getString(activity.config.errorTitleRes), activity.config.errorIconRes);
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }

  public void a() {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }

  private void logError(Throwable e) {
    Logger.error("_VC_PostOnWallBaseActivity",
        "FacebookError: " + e.getMessage(), e);
  }
}
