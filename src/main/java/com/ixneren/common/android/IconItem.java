/*
 * Represents one icon in an IconStrip, with its point, label and bounds. getBitmap returns the
 * source bitmap when the icon is selected. When it is unselected, it returns a desaturated,
 * lightened, partly transparent copy that is built on first use and kept for later calls.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

class IconItem {
	IntPoint point;
	String label;
	RectF bounds;
	Bitmap source;
	Bitmap grayBitmap;
	boolean selected;
	final IconStrip iconStrip;
	boolean disabled;
	int index;
	int width;
	int height;
	

	public IconItem(IconStrip iconStrip, IntPoint point, String label) {
		this.iconStrip = iconStrip;
		this.selected = true;
		this.disabled = false;
		this.grayBitmap = null;
		this.point = point;
		this.label = label;
		
	}
	
	public Bitmap getBitmap() {
		return selected ? source : createGrayBitmap();
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	private Bitmap createGrayBitmap() {
		if (!selected && grayBitmap == null) {
			// ARGB_8888 is used so the copy keeps the alpha that the colour filter reduces.
			grayBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(grayBitmap);
			Paint p = new Paint();
			// Saturation 0 removes all colour. The scale matrix is applied after it, multiplying
			// red, green and blue by 1.2 and alpha by 0.35, so a fully opaque pixel ends up about
			// 35% opaque.
			ColorMatrix greyMatrix = new ColorMatrix();
			float saturationFactor = 0;
			greyMatrix.setSaturation(saturationFactor);
			ColorMatrix lightMatrix = new ColorMatrix();
			float scale = 1.2f; 
			float offset = 0.35f; 
			lightMatrix.setScale(scale, scale, scale, offset);
			greyMatrix.postConcat(lightMatrix);
			p.setColorFilter(new ColorMatrixColorFilter(greyMatrix));
			c.drawBitmap(source, 0, 0, p);
		}		
		return grayBitmap;
	}
}
