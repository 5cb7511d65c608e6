package com.ixneren.vc.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;

import com.ixneren.common.android.RatioCounter;

/**
 * The launcher: shows the splash while LoaderInitTask installs the content and catalog, then opens
 * the gallery. The screen is kept on while loading.
 */
public class LoaderActivity extends Activity {
	/**
	 * Top and bottom colors of the splash progress bar's vertical gradient.
	 */
	static final int[] progressColors = new int[] { Color.rgb(255, 160, 40), Color.rgb(255, 110, 0) };

	PowerManager.WakeLock wakeLock;
	final RatioCounter extensionProgress = new RatioCounter();
	final RatioCounter catalogProgress = new RatioCounter();
	final Paint fillPaint = new Paint();
	final Paint strokePaint = new Paint();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		setContentView(new SplashView(this, this));

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A dim-screen lock keeps the display on while the content installs.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "vc:loader");
		wakeLock.acquire();

		new LoaderInitTask(this).execute();
	}

	void openGallery() {
		// finish removes the splash, so Back from the gallery does not return to it.
		startActivity(new Intent(this, GalleryActivity.class));
		finish();
	}
}
