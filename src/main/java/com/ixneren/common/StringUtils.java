/*
 * Null-tolerant string helpers for defaulting, word capitalization and emptiness checks.
 */
package com.ixneren.common;

public class StringUtils {
  public static String nullToEmpty(String value) {
    return value == null ? "" : value;
  }
  
  
  /**
   * Title-cases the first character and each character after whitespace, and lower-cases the rest,
   * so "hELLO wORLD" gives "Hello World"; null and empty input come back unchanged.
   */
  public static String capitalizeWords(String str) {
    if (str == null) {
      return str;
    }

    int strLen = str.length();
    if (strLen == 0) {
      return str;
    }

    StringBuffer buffer = new StringBuffer(strLen);
    boolean capitalizeNext = true;
    for (int i = 0; i < strLen; i++) {
      char ch = str.charAt(i);

      if (Character.isWhitespace(ch)) {
        buffer.append(ch);
        capitalizeNext = true;
      } else if (capitalizeNext) {
        buffer.append(Character.toTitleCase(ch));
        capitalizeNext = false;
      } else {
        buffer.append(Character.toLowerCase(ch));
      }
    }
    return buffer.toString();
  }
  
  /**
   * Whitespace-only text counts as non-empty.
   */
  public static boolean isEmpty(String str) {
    return str == null ? true : str.equals("");
  }
}
