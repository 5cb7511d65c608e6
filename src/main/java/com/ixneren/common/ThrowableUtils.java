package com.ixneren.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {
  /** The stack trace as printStackTrace writes it. */
  public static String getStackTraceString(Throwable t) {
    StringWriter sw = new StringWriter();
    // The text holds the message, the frames and any causes, with line breaks.
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
