package com.ixneren.common;

import java.nio.charset.StandardCharsets;

/** Base64 of a value's UTF-8 bytes; null stays null. */
public class Encoder {
  public static String encode(String value) {
    // The result uses StringCodec's URL-safe alphabet.
    return value == null ? null : StringCodec.encode(value.getBytes(StandardCharsets.UTF_8));
  }
}
