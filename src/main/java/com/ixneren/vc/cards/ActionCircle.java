package com.ixneren.vc.cards;

/**
 * One bubble of the highlight chain: its centre offset and its radii, as fractions of the content
 * width and height.
 */
class ActionCircle {
	final float offsetX;
	final float offsetY;
	final float radiusX;
	final float radiusY;

	/**
	 * Values are fractions, not pixels: a radiusX of 0.1 on content 500 pixels wide is 50 pixels.
	 */
	ActionCircle(float offsetX, float offsetY, float radiusX, float radiusY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
	}
}
