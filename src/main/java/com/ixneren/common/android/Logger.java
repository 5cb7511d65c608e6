/*
 * Logger wraps android.util.Log at info, debug, warn and error levels. Each message goes through
 * String.valueOf, so a null message is logged as "null" instead of failing. warning and exception
 * are aliases for warn and error. The assertion helpers log under the default tag with a new
 * IllegalStateException attached. That exception records the caller's stack without being thrown,
 * so execution continues after a failed check.
 */
package com.ixneren.common.android;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log. Failed checks are logged, never thrown.
 */
public class Logger {
  static final String DEFAULT_TAG = "ixneren";

  public static void log(String message) {
    log(DEFAULT_TAG, message);
  }

  /**
   * Logs at info level, the same level that info uses.
   */
  public static void log(String tag, String message) {
    Log.i(tag, String.valueOf(message));
  }

  public static void debug(String tag, String message) {
    Log.d(tag, String.valueOf(message));
  }

  public static void info(String tag, String message) {
    Log.i(tag, String.valueOf(message));
  }

  public static void warn(String tag, String message) {
    Log.w(tag, String.valueOf(message));
  }

  public static void warn(String tag, String message, Throwable t) {
    Log.w(tag, String.valueOf(message), t);
  }

  public static void warning(String tag, String message) {
    warn(tag, message);
  }

  public static void warning(String tag, String message, Throwable t) {
    warn(tag, message, t);
  }

  public static void error(String tag, String message) {
    Log.e(tag, String.valueOf(message));
  }

  public static void error(String tag, String message, Throwable t) {
    Log.e(tag, String.valueOf(message), t);
  }

  public static void exception(String tag, String message, Throwable t) {
    error(tag, message, t);
  }

  public static void assertTrue(boolean condition) {
    assertTrue(condition, "Assertion failed");
  }

  public static void assertTrue(boolean condition, String message) {
    if (!condition) {
      Log.e(DEFAULT_TAG, message, new IllegalStateException(message));
    }
  }

  public static void check(boolean condition) {
    assertTrue(condition, "Check failed");
  }
}
