/*
 * Derives coordinates for a mouth warp from a head image and a few user-placed points, and writes
 * them to or reads them back from a comma-separated string. The constructor clamps the bounds to
 * the image, spreads five columns around a centre, sets row heights, and scans the image downward
 * per column to find where opaque pixels end. ControlPointGrid reads these package-private fields
 * directly.
 */
package com.ixneren.vc.android.export;

import android.graphics.Bitmap;

public class Landmarks {
	int[] xs = new int[5];
	int[] topYs = new int[5];
	int[] upperEdgeYs = new int[5];
	int[] lowerEdgeYs = new int[5];
	int[] baseYs = new int[5];
	int[] contourYs = new int[5];

	int left;
	int top;
	int right;
	int bottom;

	int width;
	int height;

	int leftJawY;
	int rightJawY;

	public Landmarks(Bitmap headImage, int leftX, int topY, int rightX,
			int bottomY, int centerTopX, int mouthTopY, int centerBottomX,
			int mouthBaseY) {
		left = leftX;
		top = topY;
		right = rightX;
		bottom = bottomY;

		width = headImage.getWidth();
		height = headImage.getHeight();
		// the stored bounds stay as given; only the computations below use clamped values
		leftX = Math.min(width - 1, leftX);
		rightX = Math.min(width - 1, rightX);
		topY = Math.min(height - 1, topY);
		bottomY = Math.min(height - 1, bottomY);

		leftX = Math.max(0, leftX);
		topY = Math.max(0, topY);
		rightX = Math.max(0, rightX);
		bottomY = Math.max(0, bottomY);

		// The center column sits midway between the centre points' x positions, not the head bounds.
		xs[2] = (centerTopX + centerBottomX) / 2;

		int dxl = xs[2] - leftX;
		xs[1] = xs[2] - (int) (0.15f * dxl);
		xs[0] = xs[2] - (int) (0.375f * dxl);

		int dxr = rightX - xs[2];
		xs[3] = xs[2] + (int) (0.15f * dxr);
		xs[4] = xs[2] + (int) (0.375f * dxr);

		topYs[2] = mouthTopY;
		int cheekTopY = (topY + bottomY) / 2;
		// The outer four columns sit 28% beyond the mouth top, measured from the middle of the
		// clamped bounds: topY 100 and bottomY 300 give cheekTopY 200, and mouthTopY 150 gives 200
		// - 64 = 136.
		topYs[1] = topYs[3] = topYs[0] = topYs[4] = (int) (cheekTopY - (cheekTopY - mouthTopY)*1.28f);

		baseYs[2] = baseYs[3] = baseYs[1] = baseYs[0] = baseYs[4] = mouthBaseY;

		// Column i sits (i+1) sevenths down the clamped bounds, upper edge one pixel above lower:
		// topY 100 and bottomY 240 give dy0 20, so column 0 gets 119 and 120, column 4 gets 199
		// and 200.
		float dy0 = (bottomY - topY) / 7f;

		for (int i = 0; i < 5; i++) {
			upperEdgeYs[i] = topY + (int) ((i + 1) * dy0) - 1;
			lowerEdgeYs[i] = upperEdgeYs[i] + 1;
		}
		// Seven scan columns, the left edge, the five landmark columns and the right edge,
		// matching the grid's seven columns.
		int[] xsScan = new int[]{leftX, xs[0], xs[1], xs[2], xs[3], xs[4], rightX};
		int[] jawYs = new int[xsScan.length];
		
		for (int i = 0; i < xsScan.length; i++) {
			// Scans from one pixel below the mouth base until a pixel with value 0 or the image
			// bottom, giving height if none is found; getPixel throws for coordinates outside the
			// bitmap, so every scanned x must lie within the image.
			int y = baseYs[2] + 1;
			while (y < height
					&& headImage.getPixel(xsScan[i], y) != 0) {
				y++;
			}
			jawYs[i] = y;
		}

		// The edge scans become the jaw heights of the grid's edge columns; the five middle scans
		// become contourYs.
		leftJawY = jawYs[0];
		rightJawY = jawYs[6];

		for (int i = 0; i < xs.length; i++) {
			contourYs[i] = jawYs[i+1];
		}
	}

	private static void appendValue(StringBuilder sb, int v){
		sb.append(v).append(',');
	}
	
	private static void appendValues(StringBuilder sb, int[] values){
		for(int i = 0; i < values.length; i++){
			appendValue(sb, values[i]);
		}
	}
	
	/**
	 * Writes a leading 1, then 8 scalars and six arrays of five: 39 values, each followed by a
	 * comma including the last.
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder();
		appendValue(sb, 1);
		appendValue(sb, width);
		appendValue(sb, height);
		appendValue(sb, left);
		appendValue(sb, top);
		appendValue(sb, right);
		appendValue(sb, bottom);
		appendValue(sb, leftJawY);
		appendValue(sb, rightJawY);
		
		appendValues(sb, xs);
		appendValues(sb, topYs);
		appendValues(sb, upperEdgeYs);
		appendValues(sb, lowerEdgeYs);
		appendValues(sb, baseYs);
		appendValues(sb, contourYs);

		return sb.toString();
	}

	public Landmarks(String s) {
		parse(s);
	}
	
	
	private void parse(String s) {
		// String.split drops trailing empty strings, so the final comma from serialize adds no
		// element.
		String[] numbers = s.split("\\,");

		int index = 0;
		// The leading value is read only to advance the index, but a non-numeric entry still
		// throws here.
		parseAt(numbers, index++); // skip v
		width = parseAt(numbers, index++);
		height = parseAt(numbers, index++);

		left = parseAt(numbers, index++);
		top = parseAt(numbers, index++);
		right = parseAt(numbers, index++);
		bottom = parseAt(numbers, index++);
		
		leftJawY = parseAt(numbers, index++);
		rightJawY = parseAt(numbers, index++);

		parseArray(numbers, index, 5, xs);
		index += 5;

		parseArray(numbers, index, 5, topYs);
		index += 5;

		parseArray(numbers, index, 5, upperEdgeYs);
		index += 5;

		parseArray(numbers, index, 5, lowerEdgeYs);
		index += 5;

		parseArray(numbers, index, 5, baseYs);
		index += 5;

		parseArray(numbers, index, 5, contourYs);
	}

	/**
	 * Missing trailing values read as 0, so shorter strings load with zeros; a non-numeric value,
	 * or an empty input string, throws NumberFormatException.
	 */
	private static int parseAt(String[] sa, int i) {
		if (i >= sa.length) {
			return 0;
		} else {
			return Integer.parseInt(sa[i]);
		}
	}

	private static void parseArray(String[] numbers, int start, int length,
			int[] target) {
		for (int i = 0; i < length; i++) {
			target[i] = parseAt(numbers, start + i);
		}
	}
}
