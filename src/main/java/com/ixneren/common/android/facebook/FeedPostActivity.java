/*
 * Posts one feed entry built from intent extras. A subclass passes a FeedConfig to the
 * two-argument onCreate. The first onStart then either restores a stored session and posts at
 * once, or starts a login whose FeedLoginListener posts afterwards. The request callbacks finish
 * the activity with OK or CANCELED.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.StringUtils;

public class FeedPostActivity extends Activity {

  FeedConfig config;

  String source;
  String name;
  String message;
  String to;
  boolean started;

  @SuppressWarnings("deprecation")
  com.a.a.e facebook;

  /**
   * This is not an override: a subclass must call it from its own onCreate, or config and facebook
   * are still null when onStart runs.
   */
  protected void onCreate(Bundle savedInstanceState, FeedConfig feedConfig) {
    super.onCreate(savedInstanceState);
    this.config = feedConfig;

    facebook = new com.a.a.e(config.appId);
    // The intent needs extras, because getExtras() returns null when there are none.
    Bundle extras = getIntent().getExtras();
    source = extras.getString("s");
    name = extras.getString("n");
    message = extras.getString("m");
    to = extras.getString("t");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // only the session's own authorization results are forwarded
    if (requestCode == 32665) {
      facebook.a(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Only the first start logs in or posts; a later one, e.g. back from the login screen, does
    // neither.
    if (started) {
      return;
    }
    started = true;
    if (!SessionStore.restoreSession(facebook, this)) {
      facebook.a(this, new FeedLoginListener(this));
    } else {
      postToFeed();
    }
  }

  final void postToFeed() {
    Bundle parameters = new Bundle();
    if (!StringUtils.isEmpty(source)) {
      parameters.putString("source", source);
    }

    if (!StringUtils.isEmpty(name)) {
      parameters.putString("name", name);
    }

    if (!StringUtils.isEmpty(to)) {
      parameters.putString("to", to);
    }

    // Unlike the other fields, message is always put, even when it is empty or null.
    parameters.putString("message", message);

    facebook.a(this, "feed", parameters, new FeedPostedListener(this));
  }
}
