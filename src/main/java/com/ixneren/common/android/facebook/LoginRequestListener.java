/*
 * Turns login request callbacks into AuthListeners broadcasts. The Bundle callback reports
 * success, both exception callbacks pass on their message, and the no-argument callback reports
 * "Action Canceled".
 */
package com.ixneren.common.android.facebook;

import android.os.Bundle;

class LoginRequestListener implements com.a.a.g {
  final LoginActivity activity;

  LoginRequestListener(LoginActivity activity) {
    this.activity = activity;
  }

  public void a(Bundle values) {
    AuthListeners.notifyLoginSucceeded();
  }

  public void a(com.a.a.d e) {
    AuthListeners.notifyLoginFailed(e.getMessage());
  }

  public void a(com.a.a.h e) {
    AuthListeners.notifyLoginFailed(e.getMessage());
  }

  public void a() {
    AuthListeners.notifyLoginFailed("Action Canceled");
  }
}
