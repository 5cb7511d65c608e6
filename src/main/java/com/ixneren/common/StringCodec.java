/*
 * Encodes bytes as URL-safe Base64 text and decodes it back, turning malformed input into an
 * AppException that carries the rejected text.
 */
package com.ixneren.common;

import java.util.Base64;

/** URL-safe Base64, so the encoded text never holds '|'. */
public class StringCodec {
  public static String encode(byte[] data) {
    return Base64.getUrlEncoder().encodeToString(data);
  }

  public static byte[] decode(String text) throws AppException {
    try {
      return Base64.getUrlDecoder().decode(text);
    } catch (IllegalArgumentException e) {
      throw new AppException("Not an encoded string: " + text);
    }
  }
}
