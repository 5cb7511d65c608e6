/*
 * Ends LoginActivity based on broadcast login results. On success it saves the session and returns
 * RESULT_OK. On failure it returns RESULT_CANCELED with the error under "login_error".
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.content.Intent;

import com.ixneren.common.StringUtils;

class LoginResultHandler implements LoginListener {
  
  final LoginActivity activity;

  LoginResultHandler(LoginActivity activity) {
    this.activity = activity;
  }

  public void onLoginSucceeded() {
    // The session is saved before finishing so that a later restoreSession can read it back.
    SessionStore.saveSession(activity.facebook, activity);

    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }

  public void onLoginFailed(String loginError) {
    Intent resultData = new Intent();
    resultData.putExtra("login_error", StringUtils.nullToEmpty(loginError));
    activity.setResult(Activity.RESULT_CANCELED, resultData);
    activity.finish();
  }
}
