/*
 * After a successful login in FeedPostActivity, saves the session to preferences and then posts
 * the pending feed entry.
 */
package com.ixneren.common.android.facebook;

import android.os.Bundle;

class FeedLoginListener extends FeedRequestListener {
  final FeedPostActivity activity;

  FeedLoginListener(FeedPostActivity activity) {
    super(activity);
    this.activity = activity;
  }

  public void a(Bundle values) {
    SessionStore.saveSession(activity.facebook, activity);
    activity.postToFeed();
  }
}
