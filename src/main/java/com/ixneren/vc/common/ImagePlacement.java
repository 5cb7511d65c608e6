/*
 * Mutable draw command that MovieRenderer fills per frame and reuses from a pool.
 */
package com.ixneren.vc.common;

public class ImagePlacement {
  public ImageResource image;
  public float x, y;
  public float rotation = 0f;
  public float rotateCenterX = 0f, rotateCenterY = 0f;

}
