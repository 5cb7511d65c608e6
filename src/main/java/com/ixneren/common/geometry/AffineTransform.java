/*
 * Holds a 2x3 affine matrix with rows (m00 m01 m02) and (m10 m11 m12), and transform applies it to
 * a point in place. fromTriangles fills the matrix so each vertex of one triangle maps to the
 * matching vertex of another, and falls back to identity when the solve gives NaN.
 */
package com.ixneren.common.geometry;

public class AffineTransform {
	float m00, m01, m02;
	float m10, m11, m12;
	
	public AffineTransform() {
		// The fields default to 0, so setting the diagonal gives the identity.
		m00 = m11 = 1.0f;
	}
	
	public void reset() {
		m00 = m11 = 1.0f;
		m01 = 0.0f;
		m02 = 0.0f;
		m10 = 0.0f;
		m12 = 0.0f;
	}
	
	public void transform(FloatPoint p) {
		// Both results use the old x and y before either is written back.
		float x = m00*p.x + m01*p.y + m02;
		float y = m10*p.x + m11*p.y + m12;
		p.x = x;
		p.y = y;
	}
	
	// Solves for the affine map that takes the vertices of t1 onto those of t2
	public void fromTriangles(Triangle t1, Triangle t2) {
		float x1 = t1.v1.x;
		float y1 = t1.v1.y;
		float x2 = t1.v2.x;
		float y2 = t1.v2.y;
		float x3 = t1.v3.x;
		float y3 = t1.v3.y;
		
		float u1 = t2.v1.x;
		float v1 = t2.v1.y;
		float u2 = t2.v2.x;
		float v2 = t2.v2.y;
		float u3 = t2.v3.x;
		float v3 = t2.v3.y;
		
		// Differences between the vertex equations cancel the translation so the linear terms can
		// be solved; the translations then follow from the first vertex. Example: (0,0), (1,0),
		// (0,1) onto (2,3), (4,3), (2,5) gives m00 2, m11 2, m02 2 and m12 3.
		m00 = ((u1-u2)*(y1-y3) - (u1-u3)*(y1-y2)) / ((x1-x2)*(y1-y3) - (x1-x3)*(y1-y2));
		m01 = ((u1-u2)*(x1-x3) - (u1-u3)*(x1-x2)) / ((y1-y2)*(x1-x3) - (y1-y3)*(x1-x2));
		m02 = u1 - m00*x1 - m01*y1;
		m10 = ((v1-v2)*(y1-y3) - (v1-v3)*(y1-y2)) / ((x1-x2)*(y1-y3) - (x1-x3)*(y1-y2));
		m11 = ((v1-v2)*(x1-x3) - (v1-v3)*(x1-x2)) / ((y1-y2)*(x1-x3) - (x1-x2)*(y1-y3));
		m12 = v1 - x1*m10 - y1*m11;
		
		// Degenerate triangles: fall back to the identity matrix
		if (Float.isNaN(m00) || Float.isNaN(m01) || Float.isNaN(m02) ||
				Float.isNaN(m10) || Float.isNaN(m11) || Float.isNaN(m12)) {
			reset();
		}
		
	}
	
	@Override
	public String toString() {
		return "("+m00+"   "+m01+"   "+m02+")\n("+m10+"   "+m11+"   "+m12+")\n";
	}
}
