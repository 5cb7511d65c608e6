/*
 * Triangle holding references to three FloatPoint vertices, with a point-in-triangle test that
 * works for either winding order.
 */
package com.ixneren.common.geometry;

public class Triangle {
	FloatPoint v1, v2, v3;
	/**
	 * contains(float, float) reuses this point instead of allocating one per call.
	 */
	FloatPoint scratch = new FloatPoint();
	
	public Triangle (FloatPoint v1, FloatPoint v2, FloatPoint v3) {
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
	}
	
	// Inside when the point lies on the same side of all three edges
	public boolean contains (FloatPoint p) {
		boolean b1, b2, b3;

		// A point lying on an edge gives 0, which does not count as negative.
		b1 = Geometry.orientation(p, v1, v2) < 0.0f;
		b2 = Geometry.orientation(p, v2, v3) < 0.0f;
		b3 = Geometry.orientation(p, v3, v1) < 0.0f;

		return ((b1 == b2) && (b2 == b3));
	}
	
	public boolean contains (float x, float y) {
		scratch.x = x;
		scratch.y = y;
		return contains(scratch);
	}
	
	@Override
	public String toString() {
		return "["+v1.toString()+" "+v2.toString()+" "+v3.toString()+"]";
	}
}
