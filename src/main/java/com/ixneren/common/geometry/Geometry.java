package com.ixneren.common.geometry;

public class Geometry {

	// Signed area term of the triangle (a, b, c); its sign tells on which side of c-b the point a lies
	public static float crossProduct (float ax, float ay, float bx, float by, float cx, float cy) {
		return (ax-cx) * (by-cy) - (bx-cx)*(ay-cy);
	}
	
	public static float orientation (FloatPoint a, FloatPoint b, FloatPoint c) {
		return crossProduct(a.x, a.y, b.x, b.y, c.x, c.y);
	}
}
