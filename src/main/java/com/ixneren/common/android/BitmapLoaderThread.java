/*
 * Builds a gallery thumbnail for an ImageItem off the UI thread. It loads the item's source image
 * and draws it fit-centred into a fixed-size RGB_565 bitmap, adding an optional bottom-right
 * overlay and a border. It then stores the bitmap on the item and posts an empty message to the
 * handler so the view redraws. If no source image loads, the item is left untouched and no message
 * is sent.
 */
package com.ixneren.common.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

class BitmapLoaderThread extends Thread {
	final GalleryView galleryView;
	Handler handler;
	ImageItem item;
	int targetWidth;
	int targetHeight;
	Resources resources;
		
	BitmapLoaderThread(GalleryView galleryView, Handler handler, ImageItem item, int targetWidth, int targetHeight, Resources resources) {
		this.galleryView = galleryView;
		this.handler = handler;
		this.item = item;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.resources = resources;
	}
	
	@Override public void run() {
			
		Bitmap source = null;
		// A nonzero imageResId is the resource to load; only if it is zero is imageUrl
		// tried.
		if (item.imageResId != 0) {
			source = BitmapHelper.loadBitmapWithConfig(resources, item.imageResId, Bitmap.Config.ARGB_8888);		
		} else if (item.imageUrl != null) {
			// A null result leaves source null, so nothing is drawn or posted.
			SampledBitmap sampled = BitmapHelper.loadSampledBitmapFromPath(item.imageUrl, 1, 2);
			if (sampled != null) {
				source = sampled.getBitmap();
			}			
		} 

		if (source != null) {
						
			Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(target);
			BitmapHelper.drawFitCenter(source, c);
			if (item.overlayResId != 0) {
				Bitmap icon = BitmapFactory.decodeResource(resources, item.overlayResId);				
				// The overlay is anchored to the bottom-right corner by subtracting its own width
				// and height from the target size.
				c.drawBitmap(icon, targetWidth - icon.getWidth(), targetHeight - icon.getHeight(), null);
			}
			// Both rectangles use the gallery's border paint: one on the outer edge and one inset
			// by borderInset on every side.
			c.drawRect(0, 0, targetWidth, targetHeight, galleryView.borderPaint);
			c.drawRect(galleryView.borderInset, galleryView.borderInset, targetWidth - galleryView.borderInset, targetHeight - galleryView.borderInset, galleryView.borderPaint);;
			// The bitmap is stored and loading is cleared before the message goes out, so the
			// redraw it triggers sees the finished image.
			item.bitmap = target;
			item.loading = false;
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
		
		// The handler reference is dropped when the run ends, whether or not a bitmap was
		// produced.
		handler = null;
    }

}
