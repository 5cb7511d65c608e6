/*
 * Turns a millisecond duration into text by splitting it into days, hours, minutes, seconds and
 * milliseconds and rendering them in one of the DurationStyle forms. The public format method
 * always uses the SHORT clock form. It also checks whether a timestamp lies more than a given
 * number of days in the past.
 */
package com.ixneren.common;

public class DurationFormatter {
  public static String format(long duration) {
    return formatWithStyle(duration, DurationStyle.SHORT);
  }

  /**
   * Each unit is the remainder left after dividing out the larger ones: 90061000 ms gives 1 day, 1
   * h, 1 min, 1 s and 0 ms, so SHORT yields "1d01:01:01" and the milliseconds are dropped.
   */
  private static String formatWithStyle(long duration, DurationStyle style) {
    long milliseconds = duration % 1000;

    long seconds = duration / 1000;

    long secs = seconds % 60;
    long minutes = seconds / 60;
    long mins = minutes % 60;

    long hours = minutes / 60;

    long hrs = hours % 24;

    long days = hours / 24;
    
    StringBuilder builder = new StringBuilder();

    switch (style) {
    // LONG lists only the nonzero units, each followed by a space that the final trim removes, so
    // a zero duration gives an empty string.
    case LONG:

      if (days > 0) {
        builder.append(String.format("%dd ", days));
      }

      if (hrs > 0) {
        builder.append(String.format("%dh ", hrs));
      }

      if (mins > 0) {
        builder.append(String.format("%dmin ", mins));
      }

      if (secs > 0) {
        builder.append(String.format("%ds ", secs));
      }

      if (milliseconds > 0) {
        builder.append(String.format("%dms ", milliseconds));
      }

      break;
    case SHORT:
      if (days == 0) {
        builder.append(String.format("%02d:%02d:%02d", hrs, mins, secs));
      } else {
        builder.append(String.format("%dd%02d:%02d:%02d", days, hrs, mins, secs));
      }
      break;
    // Only the largest nonzero unit is shown, and anything under two minutes reads "just now".
    case PRETTY_PRINT:
      if (days > 0) {
        builder.append(String.format("%d day", days));
        if (days > 1) {
          builder.append("s");
        }
        builder.append(" ago");
      } else if (hrs > 0) {
        builder.append(String.format("%d hour", hrs));
        if (hrs > 1) {
          builder.append("s");
        }
        builder.append(" ago");
      } else if (mins > 1) {
        builder.append(String.format("%d minutes ago", mins));
      } else {
        builder.append("just now");
      }
    }

    return builder.toString().trim();
  }

  /**
   * True when timestamp plus the given number of days in milliseconds is still before the current
   * time.
   */
  public static boolean isOlderThanDays(long timestamp, int days) {
    long millisecondsInDay = 24 * 60 * 60 * 1000;
    return (days * millisecondsInDay + timestamp < System.currentTimeMillis());
  }
}
