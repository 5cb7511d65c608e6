/*
 * Callbacks for the logout request. The success callback and each of the four error kinds post a
 * LogoutFinishedRunnable to the activity's handler. This means the finish broadcast runs on the
 * handler's thread, not the thread that calls back.
 */
package com.ixneren.common.android.facebook;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class LogoutRequestListener implements com.a.a.c {
  final LogoutActivity activity;

  LogoutRequestListener(LogoutActivity activity) {
    this.activity = activity;
  }

  public void a(String response, Object state) {
    // The response and state are ignored; only completion matters.
    activity.handler.post(new LogoutFinishedRunnable(this));
  }

  /**
   * Errors are logged, and the logout still finishes here: the stored session is cleared and the
   * activity and its progress dialog close.
   */
  public void a(MalformedURLException e, Object state) {
    Log.e("Facebook", e.getMessage());
    e.printStackTrace();
    // Posting instead of calling directly keeps the dialog dismissal and the finish on the
    // handler's thread.
    activity.handler.post(new LogoutFinishedRunnable(this));
  }

  public void a(IOException e, Object state) {
    Log.e("Facebook", e.getMessage());
    e.printStackTrace();
    activity.handler.post(new LogoutFinishedRunnable(this));
  }

  public void a(FileNotFoundException e, Object state) {
    Log.e("Facebook", e.getMessage());
    e.printStackTrace();
    activity.handler.post(new LogoutFinishedRunnable(this));
  }

  public void a(com.a.a.h e, Object state) {
    Log.e("Facebook", e.getMessage());
    e.printStackTrace();
    activity.handler.post(new LogoutFinishedRunnable(this));
  }
}
