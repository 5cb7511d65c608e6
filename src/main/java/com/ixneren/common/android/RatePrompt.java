package com.ixneren.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ixneren.common.DurationFormatter;

/**
 * Counts app launched and posts a "rate this app" dialog when certain conditions are met.
 */
public abstract class RatePrompt {
	/**
	 * Stays null unless the one-argument constructor is used; buildRateDialog reads its fields, so
	 * a prompt built with the no-argument constructor needs config set first.
	 */
	protected RateDialogResources config = null;
	/**
	 * Launches needed before the first prompt; repeat prompts use the two fields below.
	 */
	private int initialLaunchThreshold = 4;
	private int repeatLaunchThreshold = 3;
	private int repeatIntervalDays = 1;
	
	public RatePrompt(RateDialogResources config) {
		this();
		this.config = config;
	}
	
	public RatePrompt() {
	}
	
	/**
	 * Counts this launch. Call this once on startup:
	 * 
	 *  ratePrompt.countLaunch(this)
	 *  
	 *  then, when you want the *rate this app* dialog to show, call:
	 *  
	 *  Dialog dialog = ratePrompt.buildRateDialog(this);
	 *  if (dialog != null) {
	 *  	dialog.show();
	 *  }
	 * @param context
	 */
	public void countLaunch(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Once the prompt is disabled, launches are no longer counted.
		if (!prefs.getBoolean("dont_show_rate", false)) {
			SharedPreferences.Editor editor = prefs.edit();

			long numLaunches = prefs.getLong("rate_launch_count_since_last_prompt", 0);
			editor.putLong("rate_launch_count_since_last_prompt", numLaunches + 1);
			
			editor.commit();
		}
	}
	
	/**
	 * Returns a dialog that prompts the user to rate the app 
	 * @param context
	 * @return null if the dialog shouldn't be displayed
	 */
	public AlertDialog buildRateDialog(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);			
		if (prefs.getBoolean("dont_show_rate", false)) {
			return null;
		}
		
		long lastRatePromptTime = prefs.getLong("rate_time_last_prompt", 0);
		long launchCountSinceLastPrompt = prefs.getLong("rate_launch_count_since_last_prompt", 0);
		
		// A stored time of 0 means no prompt has been shown yet, so the larger initial threshold
		// applies.
		if (lastRatePromptTime == 0) {
			if (launchCountSinceLastPrompt < initialLaunchThreshold) {
				return null;
			}
		} else {
			// A repeat prompt needs both enough launches and enough days since the last prompt,
			// e.g. 3 launches and 1 day.
			if (launchCountSinceLastPrompt < repeatLaunchThreshold) {
				return null;
			}
			
			if (!DurationFormatter.isOlderThanDays(lastRatePromptTime, repeatIntervalDays)) {
				return null;
			}
		}
		
		// Counters reset as soon as the dialog is built, so the same launches cannot trigger it
		// twice even if it is never shown.
		resetRatePromptCounters(prefs);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(config.titleResId)
			.setMessage(context.getString(config.messageResId))
			.setPositiveButton(config.positiveResId, new RatePositiveClickListener(this, prefs, context))
			.setNeutralButton(config.neutralResId, null)
			.setNegativeButton(config.negativeResId, new RateNegativeClickListener(this, prefs));
		
		AlertDialog dialog = builder.create();

		AnalyticsFactory.getAnalytics().trackRateDialogShown();
		
		return dialog;
	}
	/**
	 * Counts this launch, then shows the rate dialog on the main thread when it is due.
	 */
	public void show(Context context) {
		countLaunch(context);
		new Handler(context.getMainLooper()).post(new RateDialogRunnable(this, context));
	}

	/**
	 * Any choice that turns the prompt off makes both countLaunch and buildRateDialog stop for
	 * good.
	 */
	void disableRatePrompt(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("dont_show_rate", true);
		editor.commit();
	}

	private void resetRatePromptCounters(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong("rate_launch_count_since_last_prompt", 0);
		
		long now = System.currentTimeMillis();
		editor.putLong("rate_time_last_prompt", now);
		
		editor.commit();		
	}
}
