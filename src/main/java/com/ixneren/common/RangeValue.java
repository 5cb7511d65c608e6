/*
 * Holds an inclusive integer range tagged with a value, written as "start-end:value". It reads and
 * writes comma-separated lists of these, so a position can be mapped to the value of the range
 * that contains it.
 */
package com.ixneren.common;

import java.util.ArrayList;

public class RangeValue {
  private int start;
  private int end;
  private int value;

  public RangeValue(int start, int end, int value) {
    this.start = start;
    this.end = end;
    this.value = value;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public int getValue() {
    return value;
  }

  /**
   * Uses colons throughout, a different form from appendTo, so parse does not accept this text.
   */
  @Override
  public String toString() {
    return new StringBuilder().append(start).append(":").append(end).append(":").append(value).toString();
  }

  public void appendTo(StringBuilder sb) {
    sb.append(start).append('-').append(end).append(':').append(value);
  }

  /**
   * Parses text[start..end] inclusive. It accepts only digits, one '-' and then one ':'. Anything
   * else, or end below start, gives null. "3-7:2" gives 3 to 7 with value 2. Missing numbers count
   * as 0, so "-:" gives 0-0:0.
   */
  public static RangeValue parse(String text, int start, int end) {
    boolean foundColon = false;
    boolean foundDash = false;
    int value = 0;
    int startPos = 0;
    int endPos = 0;
    // Digits before the dash form the start, digits between the dash and the colon form the end,
    // and digits after the colon form the value.
    for (int i = start; i <= end; ++i) {
      int ch = text.charAt(i);
      if (ch == '-') {
        if (foundDash) {
          return null;
        }
        foundDash = true;
        startPos = value;
        value = 0;
      } else if (ch == ':') {
        if (!foundDash || foundColon) {
          return null;
        }
        foundColon = true;
        endPos = value;
        value = 0;
      } else {
        ch -= '0';
        if (ch < 0 || ch > 9) {
          return null;
        }
        value *= 10;
        value += ch;
      }
    }

    if (!foundDash || !foundColon || endPos < startPos) {
      return null;
    }
    
    return new RangeValue(startPos, endPos, value);
  }

  /**
   * Writes entries in the "start-end:value" form that parseList reads back, separated by commas.
   */
  public static StringBuilder formatList(ArrayList<RangeValue> list) {
    int estimatedSize = 10 * list.size();
    StringBuilder sb = new StringBuilder(estimatedSize);
    for (int i = 0; i < list.size(); ++i) {
      if (i > 0) {
        sb.append(',');
      }
      list.get(i).appendTo(sb);
    }
    return sb;
  }
  
  /**
   * Splits on commas and skips pieces that fail to parse, so "0-9:1,bad,5-20:2" yields two
   * entries.
   */
  public static ArrayList<RangeValue> parseList(String value) {
    int n = value.length();
    ArrayList<RangeValue> list = new ArrayList<RangeValue>(n / 8);
    int start = 0;
    while (start < n) {
      int end = start;
      while (end < n && value.charAt(end) != ',') {
        ++end;
      }
      RangeValue entry = parse(value, start, end - 1);
      if (entry != null) {
        list.add(entry);
      }
      start = end + 1;
    }
    return list;
  }

  /**
   * Scans in list order and returns the value of the first range containing pos, so earlier
   * entries win where ranges overlap. For "0-9:1,5-20:2", pos 7 gives 1, pos 15 gives 2 and pos 30
   * gives def; a null list also gives def.
   */
  public static int findValue(ArrayList<RangeValue> list, int pos, int def) {
    if (list == null) {
      return def;
    }

    for (int i = 0; i < list.size(); ++i) {
      RangeValue entry = list.get(i);
      if (entry.start <= pos && entry.end >= pos) {
        return entry.value;
      }
    }
    return def;
  }
}
