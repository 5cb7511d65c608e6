/*
 * Runs on the activity's handler and broadcasts that logout finished to each registered
 * LogoutListener.
 */
package com.ixneren.common.android.facebook;

class LogoutFinishedRunnable implements Runnable {
  final LogoutRequestListener requestListener;

  LogoutFinishedRunnable(LogoutRequestListener requestListener) {
    this.requestListener = requestListener;
  }

  public void run() {
    AuthListeners.notifyLogoutFinished();
  }
};
