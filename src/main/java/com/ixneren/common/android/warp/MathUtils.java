package com.ixneren.common.android.warp;

/**
 * Small utils.
 */
public class MathUtils {
  /**
   * Returns min if value is less than min; max if value is greater than max;
   * or value otherwise.
   */
  public static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    }

    if (value > max) {
      return max;
    }

    return value;
  }

  /**
   * Returns the value modulo param.
   */
  public static int mod(int value, int modulo) {
    // Java division truncates toward zero, so m takes the sign of value, and adding modulo moves
    // it into 0..modulo-1 for a positive modulo. For example, mod(-7, 3) gives m = -7 + 6 = -1,
    // which becomes 2. A modulo of zero throws ArithmeticException.
    int m = value - (value / modulo) * modulo;
    if (m < 0) {
      m += modulo;
    }
    return m;
  }

  /**
   * Linear blending of 4 packed argb values.
   *
   * <code>
   * t00 t01
   *
   * b00 b01
   * </code>
   */
  public static int blend(float x, float y, int t00, int t01, int b00, int b01) {
    // x weights the right pixels and y the bottom ones. Each channel is blended along x, then
    // along y, and truncated, so 0 and 255 at x=0.5, y=0 give 127.
    float top = ((t00 >> 24) & 0xff) * (1 - x) + ((t01 >> 24) & 0xff) * x;
    float bottom = ((b00 >> 24) & 0xff) * (1 - x) + ((b01 >> 24) & 0xff) * x;
    int aInt = (int) (top * (1 - y) + bottom * y);

    top = ((t00 >> 16) & 0xff) * (1 - x) + ((t01 >> 16) & 0xff) * x;
    bottom = ((b00 >> 16) & 0xff) * (1 - x) + ((b01 >> 16) & 0xff) * x;
    int rInt = (int) (top * (1 - y) + bottom * y);

    top = ((t00 >> 8) & 0xff) * (1 - x) + ((t01 >> 8) & 0xff) * x;
    bottom = ((b00 >> 8) & 0xff) * (1 - x) + ((b01 >> 8) & 0xff) * x;
    int gInt = (int) (top * (1 - y) + bottom * y);

    top = ((t00) & 0xff) * (1 - x) + ((t01) & 0xff) * x;
    bottom = ((b00) & 0xff) * (1 - x) + ((b01) & 0xff) * x;
    int bInt = (int) (top * (1 - y) + bottom * y);

    return (aInt << 24) | (rInt << 16) | (gInt << 8) | bInt;
  }
}
