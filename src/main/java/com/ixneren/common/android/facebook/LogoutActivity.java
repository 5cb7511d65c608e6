/*
 * Logs out and finishes. After restoring the saved session, it returns RESULT_OK at once if
 * facebook.a() returns false. Otherwise it broadcasts that logout started, runs the async logout
 * request and shows a cancelable progress dialog. ActivityLogoutListener later clears the session
 * and finishes.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.ixneren.common.StringSource;

public class LogoutActivity extends Activity {

  @SuppressWarnings("deprecation")
  private com.a.a.e facebook;
  Handler handler;
  ProgressDialog progressDialog;
  private ActivityLogoutListener logoutListener = new ActivityLogoutListener(this);

  protected void onCreate(Bundle savedInstanceState, StringSource permissionsSource) {
    super.onCreate(savedInstanceState);

    // Created in onCreate, so the finish callback that LogoutRequestListener posts to it runs on
    // the main thread.
    handler = new Handler();

    facebook = new com.a.a.e(permissionsSource.getName());

    SessionStore.restoreSession(facebook, this);

    AuthListeners.addLogoutListener(logoutListener);

    if (!facebook.a()) {
      setResult(Activity.RESULT_OK);
      finish();
    } else {
      AuthListeners.notifyLogoutStarted();
      com.a.a.a_2 asyncRunner = new com.a.a.a_2(facebook);
      asyncRunner.a(this, new LogoutRequestListener(this));
      this.progressDialog = ProgressDialog.show(this, "Facebook", "Logging Out...",
          true);
      this.progressDialog.setCancelable(true);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }
}
