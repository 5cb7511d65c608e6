/*
 * Warps a 20×20 white bitmap with one green column through a single MeshWarper quad. It checks
 * that pixels inside the quad come from shifted source positions and that pixels outside keep the
 * source colour.
 */
package com.ixneren.common.android.warp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixneren.common.geometry.FloatPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeshWarperTest {
  @Test
  public void movesThePixelsTheMeshMovesAndKeepsTheRest() {
    Bitmap src = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
    src.eraseColor(Color.WHITE);
    for (int y = 0; y < 20; y++) {
      src.setPixel(5, y, Color.GREEN);
    }
    // The bottom half of the destination reads the source 5 pixels to its left.
    MeshWarper warper = new MeshWarper();
    // The first four points span x = -5..15 and the last four span x = 0..20, over y = 10..30.
    // Together they give the 5-pixel offset described above.
    warper.addQuad(new FloatPoint(-5, 10), new FloatPoint(15, 10), new FloatPoint(15, 30), new FloatPoint(-5, 30),
        new FloatPoint(0, 10), new FloatPoint(20, 10), new FloatPoint(20, 30), new FloatPoint(0, 30));

    Bitmap out = warper.warp(src, null);

    // Row 2 lies outside the quad, so the column stays green at x = 5 and x = 10 stays white.
    assertEquals(Color.GREEN, out.getPixel(5, 2));
    assertEquals(Color.WHITE, out.getPixel(10, 2));
    // At y = 15, destination x = 10 reads source x = 5, which is green, while x = 5 reads source x
    // = 0, which is white.
    assertEquals(Color.GREEN, out.getPixel(10, 15));
    assertEquals(Color.WHITE, out.getPixel(5, 15));
  }
}
