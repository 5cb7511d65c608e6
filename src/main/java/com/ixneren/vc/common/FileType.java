/*
 * Maps each artifact kind to a regular expression that a file's whole base name must match.
 */
package com.ixneren.vc.common;

public enum FileType {

  AUDIO(".*wav"), 
  IMAGE(".*(jpeg|gif|jpg|png)"), 
  SCRIPT("SCRIPT");

  private String pattern;

  private FileType(String pattern) {
    this.pattern = pattern;
  }

  public String getPattern() {
    return pattern;
  }

}
