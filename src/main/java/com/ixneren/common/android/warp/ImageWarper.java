package com.ixneren.common.android.warp;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Warps (transforms) a bitmap by mapping each pixel from the destination bitmap to a pixel in the
 * src bitmap.
 */
public abstract class ImageWarper {
  /**
   * What to do for a pixel outside the src bitmap: 1 repeats the edge, 2 tiles, 3 repeats the edge
   * with zero alpha.
   */
  protected int edgeMode = 1;
  protected int fallbackMode = 1;

  protected Rect srcRect;
  protected Rect destRect;

  /**
   * Optional call to adapt the default dest rect.
   */
  protected void adjustDestRect(Rect destRect) {
  }

  /**
   * This writes the source x and y for dest pixel (x, y) into out[0] and out[1], and fractional
   * results are blended.
   */
  protected abstract void mapPoint(int x, int y, float[] out);

  /**
   * Without reusableBitmap, dest has the src size. Rows are written from x 0 and y rowNum, so dest
   * must be mutable and at least as wide and tall as destRect.
   */
  public Bitmap warp(Bitmap src, Bitmap reusableBitmap) {
    int srcWidth = src.getWidth();
    int srcHeight = src.getHeight();
    srcRect = new Rect(0, 0, srcWidth, srcHeight);

    destRect = new Rect(0, 0, srcWidth, srcHeight);
    adjustDestRect(destRect);

    Bitmap dest;
    if (reusableBitmap != null) {
      dest = reusableBitmap;
    } else {
      // RGB_565 keeps no alpha, so the zero alpha of edge mode 3 is lost in this bitmap.
      dest = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.RGB_565);
    }

    int[] srcPixels = new int[srcWidth * srcHeight];
    src.getPixels(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

    int srcWidthM1 = srcWidth - 1;
    int srcHeightM1 = srcHeight - 1;

    int rowWidth = destRect.width();
    int height = destRect.height();

    int destLeft = destRect.left;
    int rowPixels[] = new int[rowWidth];

    int topY = destRect.top;

    float[] srcPoint = new float[2];
    for (int rowNum = 0; rowNum < height; ++rowNum) {

      for (int px = 0; px < rowWidth; ++px) {
        // The pixel is offset by the top-left of destRect, so mapPoint sees destRect coordinates.
        mapPoint(destLeft + px, topY + rowNum, srcPoint);

        // floor is used rather than a cast so that negative coordinates still step left and dx, dy
        // stay in 0..1. For example, -0.25 gives left -1 and dx 0.75.
        int left = (int) Math.floor(srcPoint[0]);
        int top = (int) Math.floor(srcPoint[1]);

        float dx = srcPoint[0] - left;
        float dy = srcPoint[1] - top;

        int t00, t01, b00, b01;

        // left+1 and top+1 must also be inside, which is why the bounds use the M1 values;
        // everything else goes through the edge handling in getPixel.
        if (left >= 0 && left < srcWidthM1 && top >= 0 && top < srcHeightM1) {
          int topLeftIndex = top * srcWidth + left;
          t00 = srcPixels[topLeftIndex];
          t01 = srcPixels[topLeftIndex + 1];
          b00 = srcPixels[topLeftIndex + srcWidth];
          b01 = srcPixels[topLeftIndex + srcWidth + 1];

        } else {
          t00 = getPixel(srcPixels, left, top, srcWidth, srcHeight);
          t01 = getPixel(srcPixels, left + 1, top, srcWidth, srcHeight);
          b00 = getPixel(srcPixels, left, top + 1, srcWidth, srcHeight);
          b01 = getPixel(srcPixels, left + 1, top + 1, srcWidth, srcHeight);
        }

        rowPixels[px] = MathUtils.blend(dx, dy, t00, t01, b00, b01);
      }
      dest.setPixels(rowPixels, 0, rowWidth, 0, rowNum, destRect.width(), 1);
    }

    return dest;
  }

  /**
   * Returns a pixel for the given x, y in the given array of pixels of size wxh.
   */
  private final int getPixel(int[] pixels, int x, int y, int w, int h) {
    // check for bounds
    if (x >= 0 && x < w && y >= 0 && y < h) {
      return pixels[w * y + x];
    } else {
      switch (edgeMode) {
      case 1: // repeat the edge
        x = MathUtils.clamp(x, 0, w - 1);
        y = MathUtils.clamp(y, 0, h - 1);
        return pixels[w * y + x];
      case 2: // tile
        // mod is used rather than % so that negative coordinates wrap, so x=-1 with w=100 reads
        // column 99.
        x = MathUtils.mod(x, w);
        y = MathUtils.mod(y, h);

        return pixels[w * y + x];
      case 3: // repeat the edge
        x = MathUtils.clamp(x, 0, w - 1);
        y = MathUtils.clamp(y, 0, h - 1);
        return pixels[w * y + x] & 0xffffff; // same color with zero alpha
      }

      // Any other edgeMode returns 0, which is transparent black.
      return 0;
    }
  }
}
