/*
 * Converts between string collections and single comma-separated strings, with no quoting or
 * escaping, so entries that contain commas do not survive a round trip.
 */
package com.ixneren.common;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class CsvUtils {
  public static String join(Set<String> set) {
    return join((Collection<String>) set);
  }
   
  public static String join(String[] array) {
    return join(Arrays.asList(array));
  }
  
  /**
   * Null or empty input gives null rather than an empty string; {"a","b"} gives "a,b".
   */
  public static String join(Collection<String> collection) {
    if (collection == null || collection.isEmpty()) {
      return null;
    }
    StringBuilder output = new StringBuilder();
    for(String entry : collection) {
      if(output.length() > 0) {
        output.append(',');
      }
      output.append(entry);
    }
    return output.toString();
  }

  /**
   * Null or empty text gives null; otherwise the pieces go into a HashSet, so duplicates collapse
   * and order is lost, and String.split drops trailing empty pieces, so "a,,b," gives
   * {"a","","b"}.
   */
  public final static Set<String> splitToSet(String value) {
    if (value == null || value.length() == 0) {
      return null;
    }

    Set<String> outputSet = new HashSet<String>();
    String values[] = value.split(",");
    for (int i = 0; i < values.length; ++i) {
      outputSet.add(values[i]);
    }
    return outputSet;
  }
}
