/*
 * Custom splash view that draws a white rounded rectangle, then a pre-composed background-and-logo
 * bitmap. After 1.6 seconds it adds a progress bar driven by the loader activity's two progress
 * counters. onSizeChanged builds the bitmap and the bar geometry and installs the bar gradient on
 * the activity's fill paint, and onDraw relies on that having happened. Calling setProgressVisible
 * with false hides the bar.
 */
package com.ixneren.vc.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.ixneren.common.android.BitmapHelper;

class SplashView  extends View {
	Paint paint = new Paint();
	RectF bounds = new RectF();
	float cornerRadius;
	Bitmap splashBitmap;
	Rect barFrame = new Rect();
	Rect barFill = new Rect();
	Matrix matrix = new Matrix();
	boolean showProgress = true;
	final LoaderActivity activity;
	private long startTime;

	public SplashView(LoaderActivity activity, Context context) {
		super(context);
		this.activity = activity;
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int timePassed = (int)(System.currentTimeMillis() - startTime);
		
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
		
		canvas.drawBitmap(splashBitmap, 0, 0, null);
		
		if(timePassed>1600 && showProgress) {
			// Extension progress is weighted 80% and catalog progress 20%: extension 0.5 with
			// catalog 1.0 gives 0.6, which fills 60% of the frame width.
			float ratio = (0.8f*activity.extensionProgress.getRatio()+0.2f*activity.catalogProgress.getRatio());
			// At zero nothing is drawn, not even the frame.
			if (ratio>0) {
				barFill.right = (int)(ratio*barFrame.width()) + barFill.left;
				canvas.drawRect(barFill, activity.fillPaint);
				canvas.drawRect(barFrame, activity.strokePaint);
			}
		}
		
		
		// Invalidating the bar region from inside onDraw schedules another draw, so the bar keeps
		// updating while the view is shown.
		invalidate(barFrame);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		Bitmap original = BitmapHelper.loadBitmap(getResources(), R.drawable.splash_bg);
		splashBitmap = Bitmap.createScaledBitmap(original, w, h, true);
		original.recycle();
		Canvas splashCanvas = new Canvas(splashBitmap);
		
		
		// The logo width is the smaller of 90% of the height and 55% of the width; an 800x480 view
		// gives min(432, 440) = 432.
		int logoTargetWidth = (int) Math.min(h*0.9f, w*0.55f);
		Bitmap logo = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.splash_logo, logoTargetWidth);
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		
		int logoX = (getWidth()-logoWidth)/2;
		int logoY = (getHeight()-logoHeight)/2;
		splashCanvas.drawBitmap(logo, logoX, logoY, null);
		logo.recycle();
		
		// progress bar frame: half the view's width, 7 pixels high, along the logo's bottom edge
		int barWidth = (int) (getWidth()*0.5f);
		barFrame.left = (getWidth()-barWidth)/2;
		barFrame.right = barFrame.left + barWidth;
		
		barFrame.bottom = logoY+logoHeight; 
		barFrame.top = barFrame.bottom-7;
		
		barFill.top = barFrame.top;
		barFill.bottom = barFrame.bottom;
		barFill.left = barFrame.left;

		// Vertical gradient across the bar's height with CLAMP; the activity's color array is
		// spread evenly because the positions are null.
		activity.fillPaint.setShader(new LinearGradient(0, barFrame.top, 0, barFrame.bottom, LoaderActivity.progressColors, null, Shader.TileMode.CLAMP));
	}
	
	void setProgressVisible(boolean visible) {
		this.showProgress = visible;
	}
}
