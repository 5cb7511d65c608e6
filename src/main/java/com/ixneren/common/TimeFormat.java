/*
 * Formats milliseconds as minutes:seconds, rounding up to whole seconds: 61001 ms becomes 62000,
 * giving "1:02". Minutes never roll over into hours.
 */
package com.ixneren.common;

public class TimeFormat {
  public static String formatMinutesSeconds(int timeMillis) {
    timeMillis += 999;
    
    int seconds = timeMillis / 1000;
    
    int minutes = seconds / 60;
    seconds %= 60;
    
    return new StringBuilder().append(minutes).append(seconds < 10 ? ":0" : ":").append(seconds).toString();
  }  
}
