/*
 * Represents an inclusive integer range written as "start-end". It reads and writes
 * comma-separated lists of such ranges, scales them in place, and checks whether one range covers
 * a given span.
 */
package com.ixneren.common;

import java.util.ArrayList;

public class IntRange {
  private int start;
  private int end;

  public IntRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public void setEnd(int end) {
    this.end = end;
  }

  @Override
  public String toString() {
    return new StringBuilder().append(start).append("-").append(end).toString();
  }

  /**
   * Each bound becomes (int)(bound * factor), truncated toward zero, so 3-5 scaled by 1.5 becomes
   * 4-7.
   */
  public void scale(Float factor) {
    start *= factor;
    end *= factor;
  }

  public void appendTo(StringBuilder sb) {
    sb.append(start).append('-').append(end);
  }

  /**
   * Parses text[start..end] inclusive, accepting only digits and one dash with digits on both
   * sides: "3-7" gives 3-7, while "-3", "3-", "3--4" and "7-3" each give null.
   */
  public static IntRange parse(String text, int start, int end) {
    boolean foundDash = false;
    boolean foundDigit = false;
    int value = 0;
    int startPos = 0;
    for (int i = start; i <= end; ++i) {
      int ch = text.charAt(i);
      if (ch == '-') {
        if (!foundDigit || foundDash) {
          return null;
        }
        foundDash = true;
        foundDigit = false;
        startPos = value;
        value = 0;
      } else {
        ch -= '0';
        if (ch < 0 || ch > 9) {
          return null;
        }
        foundDigit = true;
        value *= 10;
        value += ch;
      }
    }

    if (!foundDash || value == -1 || !foundDigit || value < startPos) {
      return null;
    }
    
    return new IntRange(startPos, value);
  }

  public static void scaleAll(ArrayList<IntRange> list, float factor) {
    for (int i = 0; i < list.size(); ++i) {
      list.get(i).scale(factor);
    }
  }

  public static StringBuilder formatList(ArrayList<IntRange> list) {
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
   * Splits on commas and silently drops pieces that fail to parse, including empty ones, so
   * "1-2,,x,4-9" yields two ranges.
   */
  public static ArrayList<IntRange> parseList(String value) {
    int n = value.length();
    ArrayList<IntRange> list = new ArrayList<IntRange>(n / 8);
    int start = 0;
    while (start < n) {
      int end = start;
      while (end < n && value.charAt(end) != ',') {
        ++end;
      }
      IntRange range = parse(value, start, end - 1);
      if (range != null) {
        list.add(range);
      }
      start = end + 1;
    }
    return list;
  }

  /**
   * True when a single range covers start through end; a span covered only by joining several
   * ranges does not count. A null list gives false.
   */
  public static boolean containsRange(ArrayList<IntRange> list, int start, int end) {
    if (list == null) {
      return false;
    }

    for (int i = 0; i < list.size(); ++i) {
      IntRange range = list.get(i);
      if (range.start <= start && range.end >= end) {
        return true;
      }
    }
    return false;
  }
}
