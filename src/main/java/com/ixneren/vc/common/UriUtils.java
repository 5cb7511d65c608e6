/*
 * Static string checks on resource paths.
 */
package com.ixneren.vc.common;

public abstract class UriUtils {

  public static boolean hasMultipleDots(String path) {
    // With no dot, both calls return -1, so the result is false; "a.png" gives false and "a.b.png"
    // gives true.
    return (path.indexOf('.') != path.lastIndexOf('.'));
  }
  
  public static boolean isSoundFile(String path) {
    if (path == null) {
      return false;
    }
    
    // Takes everything after the last slash, or the whole path when there is no slash.
    final String name = path.substring(path.lastIndexOf('/') + 1);
    
    return name.startsWith("sound.");
  }
}
