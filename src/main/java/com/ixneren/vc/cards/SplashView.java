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

/**
 * Full-screen splash: background with centered logo drawn once per size, plus a progress bar along
 * the logo's bottom edge.
 */
class SplashView  extends View {
	Paint paint = new Paint();
	RectF bounds = new RectF();
	float cornerRadius;
	Bitmap splashBitmap;
	Rect logoRect = new Rect();
	Rect barRect = new Rect();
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
		// The bar stays hidden for the first 1600 ms so fast startups never show it.
		int timePassed = (int)(System.currentTimeMillis() - startTime);
		
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
		
		canvas.drawBitmap(splashBitmap, 0, 0, null);
		
		if(timePassed>1600 && showProgress) {
			// Weighted progress; e.g. first at 0.5 and second at 0 gives 0.4, filling 40% of the
			// frame.
			float ratio = (0.8f*activity.progressFirst.getRatio()+0.2f*activity.progressSecond.getRatio());
			if (ratio>0) {
				barRect.right = (int)(ratio*logoRect.width()) + barRect.left;
				canvas.drawRect(barRect, activity.fillPaint);
				canvas.drawRect(logoRect, activity.strokePaint);
			}
		}
		
		
		// Redraws only the bar area each frame, keeping the animation going while the view is
		// shown.
		invalidate(logoRect);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		Bitmap original = BitmapHelper.loadBitmap(getResources(), R.drawable.splash_bg);
		// The background is stretched to the view size, so its aspect ratio is not kept.
		splashBitmap = Bitmap.createScaledBitmap(original, w, h, true);
		original.recycle();
		Canvas splashCanvas = new Canvas(splashBitmap);
		
		
		// Logo width is limited to 55% of the width or 90% of the height; e.g. 1000x600 gives 540.
		int topTargetSize = (int) Math.min(h*0.9f, w*0.55f);
		Bitmap original2 = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.splash_logo, topTargetSize);
		int logoWidth = original2.getWidth();
		int logoHeight = original2.getHeight();
		
		int logoX = (getWidth()-logoWidth)/2;
		int logoY = (getHeight()-logoHeight)/2;
		splashCanvas.drawBitmap(original2, logoX, logoY, null);
		original2.recycle();
		
		// progress bar frame: half the view's width, 7 pixels high, along the logo's bottom edge
		int barWidth = (int) (getWidth()*0.5f);
		logoRect.left = (getWidth()-barWidth)/2;
		logoRect.right = logoRect.left + barWidth;
		
		logoRect.bottom = logoY+logoHeight; 
		logoRect.top = logoRect.bottom-7;
		
		barRect.top = logoRect.top;
		barRect.bottom = logoRect.bottom;
		barRect.left = logoRect.left;

		// Vertical gradient across the 7-pixel bar height; it must be rebuilt whenever the frame
		// moves.
		activity.fillPaint.setShader(new LinearGradient(0, logoRect.top, 0, logoRect.bottom, LoaderActivity.progressColors, null, Shader.TileMode.CLAMP));
	}
	
	void setProgressVisible(boolean b) {
		this.showProgress = b;
	}
}
