/*
 * Mutable 3D float point with value equality on all three coordinates, a hash from the bits of x *
 * 3 + y * 7 + z, and two-decimal text output.
 */
package com.ixneren.common.geometry;

public final class Point3 {
    public float x;
    public float y;
    public float z;
    
    @Override
    public boolean equals (Object o) {
            if (o instanceof Point3) {
                    Point3 p = (Point3)o;
                    return x == p.x && y == p.y && z == p.z;
            }
            return false;
    }
    
    @Override
    public int hashCode () {
            return Float.floatToIntBits(x*3f + y*7f + z);
    }
    
    @Override
    public final String toString() {
            // String.format uses the default locale, so the decimal separator can be a comma.
            return String.format("[%.2f, %.2f, %.2f]", x, y, z);
    }
}
