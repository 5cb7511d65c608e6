/*
 * Mutable 2D float point with value equality on x and y; its hash is built from the bits of x * 3
 * + y.
 */
package com.ixneren.common.geometry;

public class FloatPoint {
	public float x;
	public float y;
	
	public FloatPoint() {
	}
	
	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	@Override
	public boolean equals (Object o) {
		if (o instanceof FloatPoint) {
			FloatPoint p = (FloatPoint)o;
			return x == p.x && y == p.y;
		}
		return false;
	}
	
	@Override
	public int hashCode () {
		return Float.floatToIntBits(x*3f + y);
	}
	
	@Override
	public String toString() {
		return "["+x+","+y+"]";
	}
}
