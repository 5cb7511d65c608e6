/*
 * Wraps a Bitmap as an ImageResource; MovieRenderer creates these and draws the bitmap directly.
 */
package com.ixneren.vc.android.common;

import android.graphics.Bitmap;

import com.ixneren.vc.common.ImageResource;

public class ImageFrame implements ImageResource {
	Bitmap bitmap;
	
	public ImageFrame(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
