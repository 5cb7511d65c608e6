/*
 * Contract for objects that supply one string and an array of strings.
 */
package com.ixneren.common;

public interface StringSource {
  public String getName();
  public String[] getNames();
}
