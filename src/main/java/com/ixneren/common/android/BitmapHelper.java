/*
 * Static helpers that decode bitmaps and build new bitmaps from them. Resource loads turn off
 * density scaling so the bitmap keeps the source's pixel size. File loads retry after
 * out-of-memory errors, raise the sample size on later tries, and return the result in a
 * SampledBitmap. The remaining methods draw into new bitmaps or a caller's canvas: colour masks
 * made with PorterDuff DST_IN, fit-centre drawing, width scaling and a darkened mirror reflection.
 */
package com.ixneren.common.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

	public final static int ACCENT_COLOR = Color.rgb(255, 142, 0); // orange
	public static final int HIGHLIGHT_COLOR = Color.argb(80, 0, 255, 0); // translucent green

	public static Bitmap loadBitmap(Resources resources, int resId) {
		return loadBitmapWithConfig(resources, resId, Bitmap.Config.ARGB_8888);
	}	

	public static Bitmap loadBitmapWithConfig(Resources resources, int resId, Config inPreferredConfig) {
		Options options = new Options();
		options.inPreferredConfig = inPreferredConfig;
		// With inScaled off and DENSITY_NONE set below, the bitmap keeps the resource's pixel size
		// whatever the screen density is.
		options.inScaled = false;

		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
		bitmap.setDensity(Bitmap.DENSITY_NONE);

		return bitmap;
	}

	public static SampledBitmap loadSampledBitmapFromPath(String path, int inSampleSize, int maxRetries) {
		// A null config leaves the decoder's default colour format in place.
		return BitmapHelper.loadSampledBitmap(
				new File(path), inSampleSize, maxRetries, null);
	}

	public static SampledBitmap loadSampledBitmap(File bitmapFile, int inSampleSize, int maxRetries, Config preferredConfig) {

		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(bitmapFile));

			Options options = new Options();
			options.inScaled = false;
			// A sample size of 2 decodes an image half as wide and half as high as the file.
			options.inSampleSize = inSampleSize;
			if (preferredConfig != null){
				options.inPreferredConfig = preferredConfig;
			}

			Bitmap bitmap = null;
			// Each retry reopens the file, since the last try consumed the stream.
			for (int i = 0; i < maxRetries; i++) {
				try {
					if (i > 0) {
						is.close();
						is = new BufferedInputStream(new FileInputStream(bitmapFile));
					}
					bitmap = BitmapFactory.decodeStream(is, null, options);
					if (bitmap != null) {
						// The sample size returned is the one used for this decode, and it may be
						// larger than the one requested.
						return new SampledBitmap(bitmap, options.inSampleSize);
					}
				} catch (OutOfMemoryError ome) {
					Logger.log("ixneren.BitmapHelper", "Out of memory, trying to recover");
				}

				// A collection is requested before the next try so that memory from the failed
				// decode can be reused.
				System.gc();

				// The sample size grows only from the third pass on. With maxRetries 5 and
				// inSampleSize 1, the passes decode at 1, 1, 1, 2 and 3.
				if (i > 1){
					options.inSampleSize = options.inSampleSize + 1;
				}
			}
		} catch (IOException ioe) {
			// an open stream is closed in the finally below
			Logger.error("ixneren.BitmapHelper", "IO err loading image " + bitmapFile.getAbsolutePath(), ioe);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		// Reached when every try returned null or ran out of memory, or when opening the file
		// threw.
		Logger.error("ixneren.BitmapHelper",  "Image load failed for " + bitmapFile.getAbsolutePath());
		return null;
	}

	/**
	 * Creates a new bitmap with the opaque area of the original but in the mask's color.
	 * @param src The mask to use to set the new bitmap's pixels.
	 * @param color The color to paint the opaque pixels.
	 * @return A new bitmap.
	 */
	public static Bitmap applyColorMask(Bitmap src, int color) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap res = Bitmap.createBitmap(w, h, Config.ARGB_8888);

		Canvas canvas = new Canvas(res);

		Paint paint = new Paint();		
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, w, h, paint);

		paint = new Paint();
		paint.setAlpha(255);
		// DST_IN keeps the filled colour only where src has alpha and scales it by that alpha, so
		// transparent source pixels stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(src, 0, 0, paint);

		return res;		
	}

	/**
	 * Scales a Bitmap to newWidth and newHeight keeping just the opaque pixels and filling those with the specified color. 
	 * @param src Source Bitmap to use as a mask.
	 * @param newWidth The resulting bitmap width.
	 * @param newHeight The resulting bitmap height.
	 * @param color Color to apply to the opaque pixels of the original Bitmap.
	 * @return The newly created Bitmap.
	 */
	public static Bitmap scaleWithColorMask(Bitmap src, int newWidth, int newHeight, int color){
		Bitmap scaledMask =Bitmap.createScaledBitmap(src, newWidth, newHeight, false);

		Bitmap coloredResult = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);

		Canvas canvas = new Canvas(coloredResult);

		Paint fillPaint = new Paint();
		fillPaint.setColor(color);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAntiAlias(true);
		canvas.drawRect(0, 0, newWidth, newHeight, fillPaint);

		Paint maskPaint = new Paint();
		maskPaint.setAlpha(255);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(scaledMask, 0, 0, maskPaint);

		scaledMask.recycle();

		return coloredResult;

	}

	/**
	 * Tints the opaque area of src orange in the same way as applyColorMask, then draws src again
	 * at half alpha so its detail shows through the tint.
	 */
	public static Bitmap addOrangeOverlay(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap res = Bitmap.createBitmap(w, h, Config.ARGB_8888);

		Canvas canvas = new Canvas(res);

		Paint paint = new Paint();		
		paint.setColor(Color.rgb(250,145,0)); // orange
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);
		canvas.drawRect(0, 0, w, h, paint);

		paint = new Paint();
		paint.setAlpha(255);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(src, 0, 0, paint);

		// reset clears the DST_IN mode, so the second draw blends normally over the tint.
		paint.reset();
		paint.setAlpha(128);
		canvas.drawBitmap(src, 0, 0, paint);

		return res;	
	}

	/**
	 * Scales source uniformly to fit inside the canvas and centres it. A 200x100 bitmap on a
	 * 100x100 canvas gives ratios 2 and 1 and a scale of 0.5, so it is drawn at 100x50 with
	 * offsets 0 and 25.
	 */
	public static void drawFitCenter(Bitmap source, Canvas c) {
		float sourceWidth = source.getWidth();
		float sourceHeight = source.getHeight();
		float widthRatio = sourceWidth / c.getWidth();
		float heightRatio = sourceHeight / c.getHeight();

		float scale = 1/(Math.max( widthRatio, heightRatio));
		float xOffset = (c.getWidth() - (sourceWidth * scale)) / 2.0f;
		float yOffset = (c.getHeight() - (sourceHeight * scale)) / 2.0f;

		Matrix matrix = new Matrix();
		matrix.postScale(scale,scale);
		matrix.postTranslate(xOffset, yOffset);

		c.drawBitmap(source, matrix, null);
	}

	/**
	 * Widths below 1 are raised to 1 and the height keeps the aspect ratio. A 400x300 resource at
	 * width 100 gives a scale of 0.25 and a 100x75 result, and the full-size decode is recycled.
	 */
	public static Bitmap loadScaledToWidth(Resources resources, int resId, int width){
		if (width < 1){
			width = 1;
		}
		Bitmap bitmap = loadBitmap(resources, resId);

		float scale = width / (float)bitmap.getWidth();
		int height = (int)(bitmap.getHeight()*scale);

		Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(scale, scale);

		canvas.drawBitmap(bitmap, scaleMatrix, null);

		bitmap.recycle();

		return scaledBitmap;
	}

	/**
	 * Draws src upside down into a bitmap of the given height, then darkens it with a black
	 * gradient that runs from alpha 100 at the top to 250 at the bottom.
	 */
	public static Bitmap createReflection(Bitmap src, int height){
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap refBitmap = Bitmap.createBitmap(w, height, Config.RGB_565);
		Canvas canvas = new Canvas(refBitmap);

		Matrix flipMatrix = new Matrix();
		// Translating, scaling and translating back flips src about its centre, so the top row of
		// the reflection shows the bottom row of src.
		flipMatrix.postTranslate(-w/2, -h/2);
		flipMatrix.postScale(1, -1);
		flipMatrix.postTranslate(w/2, h/2);
		canvas.drawBitmap(src, flipMatrix, null);

		Paint maskPaint = new Paint();

		LinearGradient maskGradient = new LinearGradient(0, 0, 0, height, Color.argb(100, 0, 0, 0), Color.argb(250, 0, 0, 0), TileMode.CLAMP);
		maskPaint.setShader(maskGradient );	
		canvas.drawRect(0 , 0, w , height, maskPaint);	

		return refBitmap;
	}

	/**
	 * A 100-high src with padding 4 and reflectionHeight 30 gives a 134-high result, with the
	 * reflection drawn from y 104.
	 */
	public static Bitmap appendReflection(Bitmap src, int reflectionHeight, int padding){
		int w = src.getWidth();
		Bitmap refBitmap = createReflection(src, reflectionHeight);

		Bitmap resultBitmap =  Bitmap.createBitmap(w, src.getHeight() + padding + reflectionHeight, Config.RGB_565 );
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(refBitmap, 0 , src.getHeight() + padding, null);
		refBitmap.recycle();
		return resultBitmap;
	}
}
