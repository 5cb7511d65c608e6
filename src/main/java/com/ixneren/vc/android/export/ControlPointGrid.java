/*
 * Builds two sets of mesh control points from Landmarks and feeds them to a MeshWarper as 36 quad
 * pairs, six bands across six column gaps. The outer rows stay as built; the inner rows start at
 * the same positions and are then reshaped by the nudge methods (vertical shifts) and
 * shrinkToCenter (horizontal pull toward column 3). These changes act on the point objects
 * themselves, so they affect the quads added by any later applyTo call. Several edge points are a
 * single object shared across rows, so moving one moves them all.
 */
package com.ixneren.vc.android.export;

import com.ixneren.common.android.warp.MeshWarper;
import com.ixneren.common.geometry.FloatPoint;

public class ControlPointGrid {
	/**
	 * Outer rows from top to bottom, seven points each: the left edge at index 0, the five
	 * landmark columns at 1 to 5, the right edge at 6.
	 */
	FloatPoint[] topRow = new FloatPoint[7];
	FloatPoint[] secondRow = new FloatPoint[7];
	FloatPoint[] thirdRow = new FloatPoint[7];
	FloatPoint[] fourthRow = new FloatPoint[7];
	FloatPoint[] fifthRow = new FloatPoint[7];
	FloatPoint[] sixthRow = new FloatPoint[7];
	FloatPoint[] bottomRow = new FloatPoint[7];

	/**
	 * Inner rows mirror secondRow through sixthRow at construction but hold their own FloatPoint
	 * objects, so reshaping them never moves an outer point.
	 */
	FloatPoint[] innerTop = new FloatPoint[7];
	FloatPoint[] innerSecond = new FloatPoint[7];
	FloatPoint[] innerThird = new FloatPoint[7];
	FloatPoint[] innerFourth = new FloatPoint[7];
	FloatPoint[] innerBottom = new FloatPoint[7];

	public ControlPointGrid(Landmarks landmarks) {
		topRow[0] = new FloatPoint(landmarks.left, 0);
		topRow[6] = new FloatPoint(landmarks.right, 0);

		bottomRow[0] = new FloatPoint(landmarks.left, landmarks.height);
		bottomRow[6] = new FloatPoint(landmarks.right, landmarks.height);

		// One FloatPoint object fills index 0 of rows two to five; sixthRow[0] is replaced next
		// with its own point, leaving four rows sharing the object.
		secondRow[0] = fifthRow[0] = fourthRow[0] = thirdRow[0] = sixthRow[0] = new FloatPoint(
				landmarks.left, landmarks.top);
		secondRow[6] = fifthRow[6] = fourthRow[6] = thirdRow[6] = sixthRow[6] = new FloatPoint(
				landmarks.right, landmarks.bottom);

		sixthRow[0] = new FloatPoint(landmarks.left, landmarks.leftJawY);
		sixthRow[6] = new FloatPoint(landmarks.right, landmarks.rightJawY);

		// Likewise one object serves index 0 of innerTop through innerFourth, and another serves
		// index 6, so nudgeEdges moving innerSecond[0] also moves innerTop[0], innerThird[0] and
		// innerFourth[0].
		innerTop[0] = innerSecond[0] = innerThird[0] = innerFourth[0] = new FloatPoint(
				landmarks.left, landmarks.top);
		innerTop[6] = innerSecond[6] = innerThird[6] = innerFourth[6] = new FloatPoint(
				landmarks.right, landmarks.bottom);

		innerBottom[0] = new FloatPoint(landmarks.left, landmarks.leftJawY);
		innerBottom[6] = new FloatPoint(landmarks.right, landmarks.rightJawY);

		// Fills columns 1 to 5 from the five landmark columns; the top and bottom rows use the
		// image's top edge (0) and bottom edge (height).
		for (int i = 0; i < 5; i++) {
			topRow[i + 1] = new FloatPoint(landmarks.xs[i], 0);
			secondRow[i + 1] = new FloatPoint(landmarks.xs[i], landmarks.topYs[i]);
			thirdRow[i + 1] = new FloatPoint(landmarks.xs[i],
					landmarks.upperEdgeYs[i]);
			fourthRow[i + 1] = new FloatPoint(landmarks.xs[i],
					landmarks.lowerEdgeYs[i]);
			fifthRow[i + 1] = new FloatPoint(landmarks.xs[i], landmarks.baseYs[i]);
			sixthRow[i + 1] = new FloatPoint(landmarks.xs[i],
					landmarks.contourYs[i]);
			bottomRow[i + 1] = new FloatPoint(landmarks.xs[i], landmarks.height);

			innerTop[i + 1] = new FloatPoint(landmarks.xs[i], landmarks.topYs[i]);
			innerSecond[i + 1] = new FloatPoint(landmarks.xs[i],
					landmarks.upperEdgeYs[i]);
			innerThird[i + 1] = new FloatPoint(landmarks.xs[i],
					landmarks.lowerEdgeYs[i]);
			innerFourth[i + 1] = new FloatPoint(landmarks.xs[i],
					landmarks.baseYs[i]);
			innerBottom[i + 1] = new FloatPoint(landmarks.xs[i],
					landmarks.contourYs[i]);
		}
	}

	void applyTo(MeshWarper mw) {
		// Six gaps between seven columns, each split into six bands; the first band's inner quad
		// reuses topRow and the last band's reuses bottomRow, so the image's top and bottom edges
		// pair with themselves.
		for (int i = 0; i < 6; i++) {
			mw.addQuad(topRow[i], topRow[i + 1], secondRow[i + 1], secondRow[i],
					topRow[i], topRow[i + 1], innerTop[i + 1], innerTop[i]);
			mw.addQuad(secondRow[i], secondRow[i + 1], thirdRow[i + 1], thirdRow[i],
					innerTop[i], innerTop[i + 1], innerSecond[i + 1],
					innerSecond[i]);
			mw.addQuad(thirdRow[i], thirdRow[i + 1], fourthRow[i + 1], fourthRow[i],
					innerSecond[i], innerSecond[i + 1], innerThird[i + 1],
					innerThird[i]);
			mw.addQuad(fourthRow[i], fourthRow[i + 1], fifthRow[i + 1], fifthRow[i],
					innerThird[i], innerThird[i + 1], innerFourth[i + 1],
					innerFourth[i]);
			mw.addQuad(fifthRow[i], fifthRow[i + 1], sixthRow[i + 1], sixthRow[i],
					innerFourth[i], innerFourth[i + 1], innerBottom[i + 1],
					innerBottom[i]);
			mw.addQuad(sixthRow[i], sixthRow[i + 1], bottomRow[i + 1], bottomRow[i],
					innerBottom[i], innerBottom[i + 1], bottomRow[i + 1],
					bottomRow[i]);
		}
	}

	/**
	 * Because of the shared edge objects, this shifts the whole left and right edge of inner rows
	 * one to four, not just innerSecond.
	 */
	void nudgeEdges(float amount, float leftEdgeRatio, float rightEdgeRatio) {
		innerSecond[0].y += amount * leftEdgeRatio;
		innerSecond[6].y += amount * rightEdgeRatio;
	}

	void nudgeInnerRow(float amount, float innerRowRatio0, float innerRowRatio1,
			float innerRowRatio2, float innerRowRatio3, float innerRowRatio4,
			float innerRowRatioMean0, float innerRowRatioMean1,
			float innerRowRatioMean2, float innerRowRatioMean3,
			float innerRowRatioMean4) {
		innerTop[1].y += amount * innerRowRatio0;
		innerTop[2].y += amount * innerRowRatio1;
		innerTop[3].y += amount * innerRowRatio2;
		innerTop[4].y += amount * innerRowRatio3;
		innerTop[5].y += amount * innerRowRatio4;

		innerSecond[1].y += amount * innerRowRatioMean0;
		innerSecond[2].y += amount * innerRowRatioMean1;
		innerSecond[3].y += amount * innerRowRatioMean2;
		innerSecond[4].y += amount * innerRowRatioMean3;
		innerSecond[5].y += amount * innerRowRatioMean4;

	}

	void nudgeOuterRows(float amount, float outerRowRatio0,
			float outerRowRatio1, float outerRowRatio2, float outerRowRatio3,
			float outerRowRatio4, float lowerInnerRowRatio0,
			float lowerInnerRowRatio1, float lowerInnerRowRatio2,
			float lowerInnerRowRatio3, float lowerInnerRowRatio4) {
		innerThird[1].y += amount * outerRowRatio0;
		innerThird[2].y += amount * outerRowRatio1;
		innerThird[3].y += amount * outerRowRatio2;
		innerThird[4].y += amount * outerRowRatio3;
		innerThird[5].y += amount * outerRowRatio4;

		innerFourth[1].y += amount * lowerInnerRowRatio0;
		innerFourth[2].y += amount * lowerInnerRowRatio1;
		innerFourth[3].y += amount * lowerInnerRowRatio2;
		innerFourth[4].y += amount * lowerInnerRowRatio3;
		innerFourth[5].y += amount * lowerInnerRowRatio4;

		// The jaw row follows lowerInnerRowRatio2 with tapering weights; with amount 10 and that
		// ratio 1, the edges drop 6.5, columns 1 and 5 drop 8 and columns 2 to 4 drop 8.5.
		innerBottom[0].y += amount * lowerInnerRowRatio2 * 0.65f;
		innerBottom[1].y += amount * lowerInnerRowRatio2 * 0.8f;
		innerBottom[2].y += amount * lowerInnerRowRatio2 * 0.85f;
		innerBottom[3].y += amount * lowerInnerRowRatio2 * 0.85f;
		innerBottom[4].y += amount * lowerInnerRowRatio2 * 0.85f;
		innerBottom[5].y += amount * lowerInnerRowRatio2 * 0.8f;
		innerBottom[6].y += amount * lowerInnerRowRatio2 * 0.65f;
	}

	/**
	 * Pulls columns toward column 3, both sides alike. The edge points are shared, so moving
	 * innerTop[0] and [6] moves them in innerSecond through innerFourth too.
	 */
	public void shrinkToCenter(float shrink) {
		lerpPoint(innerTop[0], innerTop[3], shrink);
		lerpPoint(innerTop[6], innerTop[3], shrink);
		// Column 3 is the anchor every row is pulled toward, so it is skipped; innerBottom and the
		// outer rows are left untouched.
		for (int i = 1; i < 6; i++) {
			if (i != 3) {
				lerpPoint(innerTop[i], innerTop[3], shrink);
				lerpPoint(innerSecond[i], innerSecond[3], shrink);
				lerpPoint(innerThird[i], innerThird[3], shrink);
				lerpPoint(innerFourth[i], innerFourth[3], shrink);
			}
		}
	}

	/**
	 * Keeps fraction l of the distance from b: l of 1 returns a, l of 0 returns b; for example a
	 * 100, b 200, l 0.8 gives 120.
	 */
	private static float lerp(float a, float b, float l) {
		return b - (b - a) * l;
	}

	/**
	 * Only x moves; y stays as built or nudged.
	 */
	private static void lerpPoint(FloatPoint a, FloatPoint b, float l) {
		a.x = lerp(a.x, b.x, l);
	}
}
