/*
 * A registry that passes login and logout events to each registered listener in the order it was
 * added. The lists are static and shared by every caller, so a listener added by one activity also
 * gets later events. A listener added twice is called twice. The notify methods run the listeners
 * directly on the caller's thread.
 */
package com.ixneren.common.android.facebook;

import java.util.LinkedList;

public class AuthListeners {
  private static LinkedList<LoginListener> loginListeners = new LinkedList<LoginListener>();
  private static LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

  public static void addLoginListener(LoginListener listener) {
    loginListeners.add(listener);
  }

  public static void addLogoutListener(LogoutListener listener) {
    logoutListeners.add(listener);
  }

  public static void notifyLoginSucceeded() {
    for (LoginListener listener : loginListeners) {
      listener.onLoginSucceeded();
    }
  }

  public static void notifyLoginFailed(String loginError) {
    for (LoginListener listener : loginListeners) {
      listener.onLoginFailed(loginError);
    }
  }

  public static void notifyLogoutStarted() {
    for (LogoutListener listener : logoutListeners) {
      listener.onLogoutStarted();
    }
  }

  public static void notifyLogoutFinished() {
    for (LogoutListener listener : logoutListeners) {
      listener.onLogoutFinished();
    }
  }
}
