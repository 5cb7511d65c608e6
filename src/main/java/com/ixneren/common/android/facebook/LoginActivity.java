/*
 * Logs in and finishes. After restoring any saved session, it finishes with RESULT_OK when
 * facebook.a() returns true. Otherwise it starts a login, and the outcome reaches
 * LoginResultHandler through AuthListeners.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.StringSource;

public class LoginActivity extends Activity {

  @SuppressWarnings("deprecation")
  com.a.a.e facebook;

  private LoginResultHandler resultHandler = new LoginResultHandler(this);
  
  protected void onCreate(Bundle savedInstanceState,
      final StringSource permissionsSource) {
    super.onCreate(savedInstanceState);

    facebook = new com.a.a.e(permissionsSource.getName());

    SessionStore.restoreSession(facebook, this);

    // This is registered before the login starts, so the result relayed by LoginRequestListener
    // reaches this activity.
    AuthListeners.addLoginListener(resultHandler);

    if (facebook.a()) {
      setResult(Activity.RESULT_OK);
      finish();
    } else {
      facebook.a(this, permissionsSource.getNames(), new LoginRequestListener(this));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    facebook.a(requestCode, resultCode, data);
  }
}
