/*
 * Checked exception that can be created with or without a detail message.
 */
package com.ixneren.common;

public class AppException extends Exception {
  public AppException() {
    super();
  }
  
  public AppException(String detailedMessage) {
    super(detailedMessage);
  }
}
