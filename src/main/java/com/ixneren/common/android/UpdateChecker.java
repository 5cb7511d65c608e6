package com.ixneren.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ixneren.common.DurationFormatter;

/**
 * Helper class to check if an update to the current app is available.
 */
public abstract class UpdateChecker {
	
	private UpdateDialogResources dialogResources;

	public UpdateChecker(UpdateDialogResources dialogResources) {
		this.dialogResources = dialogResources;
	}

	/**
	 * Starts a background check only if the last successful check is older than the
	 * threshold of 3. A failed check leaves the timestamp unchanged, so the next call tries again.
	 */
	public void checkForUpdate(String currentVersionUrl, Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long lastCheck = prefs.getLong("last_version_update", 0);
		if (DurationFormatter.isOlderThanDays(lastCheck, 3)){
			new VersionCheckThread(this, currentVersionUrl, context, prefs).start();
		}
	}

	/**
	 * Starts the check, then shows on the main thread the update dialog that the stored result
	 * calls for.
	 */
	public void show(String currentVersionUrl, Context context) {
		checkForUpdate(currentVersionUrl, context);
		new Handler(context.getMainLooper()).post(new UpdateDialogRunnable(this, context));
	}

	/**
	 * Returns null unless an update was found and the dialog was last shown longer ago than the
	 * same threshold. The display time is saved only when a button is pressed.
	 */
	public AlertDialog createUpdateDialog(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		long lastDisplayTime = prefs.getLong("last_update_dialog_display_time", 0);
		if (prefs.getBoolean("update_available", false) && DurationFormatter.isOlderThanDays(lastDisplayTime, 3)){
			AlertDialog dialog = new AlertDialog.Builder(context)
			.setIcon(dialogResources.iconResId)
			.setTitle(dialogResources.titleResId)
			.setMessage(dialogResources.messageResId)
			.setPositiveButton(android.R.string.yes, new UpdateConfirmListener(this, prefs, context))
			.setNegativeButton(android.R.string.no, new UpdateCancelListener(this, prefs))
			.create();
			AnalyticsFactory.getAnalytics().trackUpdateDialogShown();

			return dialog;
		}
		return null;
	}
	
	void markDialogShown(SharedPreferences prefs) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("last_update_dialog_display_time", System.currentTimeMillis());
		edit.commit();
	}
}
