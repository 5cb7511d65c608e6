/*
 * Holds the state of one gallery entry: its image source, loaded bitmap and loading flag, its
 * text, and where it is drawn.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;

public class ImageItem {
	boolean selected;
	PointTween source;
	int imageResId;
	int height;
	Bitmap bitmap;
	int overlayResId;
	int rotation;
	String imageUrl;
	int sampleSize;
	boolean loading;
	String title;
	String subtitle;
	int posX;
	int posY;
	int textOffsetX;
	PointTween animation;
}
