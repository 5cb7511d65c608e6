/*
 * Warps piecewise. Each added triangle pair keeps the dest triangle and a transform from dest to
 * source. mapPoint applies the transform of the dest triangle that holds a pixel, giving the
 * source point to sample. The last matching triangle is cached and tried first, so when triangles
 * overlap, the cached one can win over insertion order.
 */
package com.ixneren.common.android.warp;

import com.ixneren.common.geometry.AffineTransform;
import com.ixneren.common.geometry.FloatPoint;
import com.ixneren.common.geometry.Triangle;

import java.util.ArrayList;

/**
 * An ImageWarper with a full mesh generic mapping
 */
public class MeshWarper extends ImageWarper {

  // dest triangles and the transforms mapping each of them back to its source triangle
  ArrayList<Triangle> destTriangles = new ArrayList<Triangle>();
  /**
   * Parallel to destTriangles: index i holds the transform for triangle i.
   */
  ArrayList<AffineTransform> transforms = new ArrayList<AffineTransform>();

  FloatPoint scratch = new FloatPoint();

  Triangle lastTriangle = null;
  AffineTransform lastTransform = null;

  public void addTriangle(Triangle source, Triangle dest) {
    destTriangles.add(dest);
    AffineTransform transform = new AffineTransform();
    transform.fromTriangles(dest, source);
    transforms.add(transform);
  }
  
  /**
   * 0-1
   * 
   * 3-2
   */
  public void addQuad(FloatPoint s0, FloatPoint s1, FloatPoint s2, FloatPoint s3, FloatPoint d0,
      FloatPoint d1, FloatPoint d2, FloatPoint d3) {
    addTriangle(new Triangle(s0, s1, s2), new Triangle(d0, d1, d2));
    // Both quads are split along the 0-2 diagonal, so each source triangle pairs with the dest
    // triangle on the same corners.
    addTriangle(new Triangle(s0, s2, s3), new Triangle(d0, d2, d3));
  }

  protected void mapPoint(int x, int y, float[] out) {
    Triangle t = lastTriangle;
    AffineTransform transform;

    if (t == null || !t.contains(x, y)) {
      // dont have a transform. look for one:
      int size = destTriangles.size();
      boolean found = false;
      for (int i = 0; i < size; ++i) {
        t = destTriangles.get(i);
        if (t.contains(x, y)) {
          transform = transforms.get(i);
          lastTriangle = t;
          lastTransform = transform;
          found = true;
          break;
        }
      }

      // Example: if no triangle holds (5, 7), out becomes {5, 7}, so the source is sampled at that
      // same pixel.
      if (!found) {
        // no transform: the point maps to itself
        out[0] = x;
        out[1] = y;
        return;
      }

    }

    scratch.x = x;
    scratch.y = y;
    lastTransform.transform(scratch);
    out[0] = scratch.x;
    out[1] = scratch.y;
  }

}
