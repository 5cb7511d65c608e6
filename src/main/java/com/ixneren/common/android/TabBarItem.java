/*
 * Holds one tab's label, icon resource, bitmaps and position for its tab bar. It returns the
 * normal icon when active; otherwise it returns a lazily built grey, half-bright copy.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

class TabBarItem {
	boolean active;
	Bitmap normalBitmap;
	Bitmap disabledBitmap;
	int left;
	int labelX;
	String label;
	int iconResId;
	
	final TabBar tabBar;
	public TabBarItem(TabBar tabBar, String label, int iconResId) {
		this.tabBar = tabBar;
		active = false;
		this.label = label;
		this.iconResId = iconResId;
		
	}

	public Bitmap getBitmap() {
		return active ? normalBitmap : buildDisabledBitmap();
	}
	
	private Bitmap buildDisabledBitmap() {
		// The copy is built once and then cached; normalBitmap must be set before the first
		// inactive call.
		if (active || disabledBitmap != null) {
			return disabledBitmap;
		}
		
		// ARGB_8888 keeps the source's alpha, so transparent areas stay transparent.
		disabledBitmap = Bitmap.createBitmap(normalBitmap.getWidth(),normalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(disabledBitmap);
		
		Paint paint = new Paint();
		
		ColorMatrix greyMatrix = new ColorMatrix();
		greyMatrix.setSaturation(0.0f);
		ColorMatrix dimMatrix = new ColorMatrix();
		dimMatrix.setScale(0.5f, 0.5f, 0.5f, 1);
		// postConcat applies the dimming after desaturation: a white pixel stays white when
		// greyed, then ends at half brightness, with alpha unchanged.
		greyMatrix.postConcat(dimMatrix);
		ColorMatrixColorFilter cmcFilter = new ColorMatrixColorFilter(greyMatrix);
		paint.setColorFilter(cmcFilter);
		
		canvas.drawBitmap(normalBitmap, 0, 0, paint);
		return disabledBitmap;		
	}
}
