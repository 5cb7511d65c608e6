/*
 * Background job for one cover item: it decodes the image, composes it into the final bitmap,
 * stores the result on the shared CoverItem, and posts an empty message so the view's handler
 * triggers a redraw. The overlay step borrows the view's matrix field instead of a local matrix.
 */
package com.ixneren.common.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

/**
 * Loads the item's image, fits it centered into a width x height RGB_565 bitmap, adds the optional
 * overlay and a reflection, then asks the view to redraw.
 */
class BitmapLoadTask implements Runnable {
	final CoverFlowView view;
	Handler handler;
	CoverItem item;
	int width, height, reflectionHeight;
	Resources resources;

	BitmapLoadTask(CoverFlowView view, Handler handler, CoverItem item,
			int width, int height,
	        int reflectionHeight, Resources resources) {
		this.view = view;
		this.handler = handler;
		this.item = item;
		this.width = width;
		this.height = height;
		this.reflectionHeight = reflectionHeight;
		this.resources = resources;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		// A nonzero resId takes precedence; path is only tried when resId is 0.
		if (item.resId != 0) {
			bitmap = BitmapHelper.loadBitmapWithConfig(resources,
					item.resId, Config.ARGB_8888);
		} else if (item.path != null){
			SampledBitmap sampledBitmap = BitmapHelper.loadSampledBitmapFromPath(item.path, 1, 2);
			if (sampledBitmap != null) {
				bitmap = sampledBitmap.getBitmap();
			}
		}

		// With no decoded bitmap, nothing is stored, loading stays true and no redraw message is
		// sent.
		if (bitmap != null) {
			Bitmap finalBitmap = Bitmap.createBitmap(width,
					height, Config.RGB_565);
			Canvas canvas = new Canvas(finalBitmap);
			BitmapHelper.drawFitCenter(bitmap, canvas);

			if (item.overlayResId != 0) {
				Bitmap overlayBitmap = BitmapHelper.loadBitmapWithConfig(resources,
						item.overlayResId, Config.ARGB_8888);

				// The overlay is scaled to 40% of the width with its aspect kept, then pinned to
				// the bottom-right corner. For example, width 200, height 300 and a 100x50 overlay
				// give scale 0.8, a size of 80x40 and an offset of (120, 260).
				float targetWidth = width * .4f;
				float scale = targetWidth/overlayBitmap.getWidth();
				float targetHeight = overlayBitmap.getHeight() * scale;

				view.matrix.reset();
				view.matrix.postScale(scale, scale);
				view.matrix.postTranslate(width - targetWidth,
						height - targetHeight);
				canvas.drawBitmap(overlayBitmap, view.matrix, null);
				overlayBitmap.recycle();
			}

			Bitmap reflectedBitmap = BitmapHelper.appendReflection(finalBitmap, reflectionHeight, 0);
			finalBitmap.recycle();
			item.bitmap = reflectedBitmap;
			item.loading = false;
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
		// Drops the handler reference once the task has run.
		handler = null;
	}
}
