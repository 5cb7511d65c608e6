/*
 * Closes an output stream, doing nothing for null and discarding any IOException.
 */
package com.ixneren.common;

import java.io.IOException;
import java.io.OutputStream;

public class StreamUtils {
  public static void closeQuietly(OutputStream os) {
    if(os != null) {
      try {
        os.close();
      } catch(IOException e) {
      }
    }
  }
}
