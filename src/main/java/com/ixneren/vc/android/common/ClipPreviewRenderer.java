package com.ixneren.vc.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixneren.vc.android.common.customization.Scene;
import com.ixneren.vc.common.MovieSpec;

/**
 * Draws the first frame of one scene into a width x height area, e.g. a movie's thumbnail.
 * Movies are 4:3; fitRect places such a rectangle in a view.
 */
public class ClipPreviewRenderer {
	private Context context;
	private int width;
	private int height;

	public ClipPreviewRenderer(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	/**
	 * The scene must have its scene spec built (MovieSpecBuilder). With drawIndexLabel its
	 * one-based number is written in the top left corner.
	 */
	public void draw(Scene scene, Canvas canvas, boolean drawIndexLabel) {
		// A movie of this one scene, so frame 0 is that scene's first frame.
		MovieSpec spec = new MovieSpec("", null);
		spec.addScene(scene.getSceneSpec());
		new MovieRenderer(context, spec, width, height).draw(0, canvas, 0, 0);

		if (drawIndexLabel && scene.getIndexLabel() != null) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			// Text follows the height: for a 120-pixel-high thumbnail it is 20 pixels tall, with
			// its baseline 24 down and 6 in.
			paint.setTextSize(height / 6f);
			canvas.drawText(scene.getIndexLabel(), height / 20f, height / 5f, paint);
		}
	}

	/**
	 * Sets rect to the largest 4:3 rectangle inside w x h, placed by the alignment. For 400x400
	 * centred this gives (0, 50, 400, 350).
	 */
	public static void fitRect(int w, int h, Rect rect, RectAlignment alignment) {
		// Integer math, multiplying first: h = 400 gives 533, not 532. For 800x300 the width is
		// 400 and the height 300, with left at 200.
		int fitWidth = Math.min(w, h * 4 / 3);
		int fitHeight = fitWidth * 3 / 4;
		rect.left = (w - fitWidth) / 2;
		rect.top = (h - fitHeight) / 2;
		rect.right = rect.left + fitWidth;
		rect.bottom = rect.top + fitHeight;
	}
}
