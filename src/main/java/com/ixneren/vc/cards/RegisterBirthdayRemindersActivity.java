/*
 * Asks whether to set up birthday reminders and records the outcome as a long under
 * time_birthday_rem in the default SharedPreferences. Yes opens another app by package name, No
 * stores -1 and closes, and leaving the screen any other way moves the prompt a day ahead. onPause
 * runs after each of these, so the stored value decides what sticks: -1 is left alone, while any
 * value of zero or more is replaced.
 */
package com.ixneren.vc.cards;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.ixneren.common.android.AppInfo;
import com.ixneren.vc.android.common.AnalyticsTracker;

public class RegisterBirthdayRemindersActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_birthday_reminders);
		
		Button yesButton = (Button) findViewById(R.id.yes);
		yesButton.setOnClickListener(new RegisterBirthdayYesClickListener(this));
		
		Button noButton = (Button) findViewById(R.id.no);
		noButton.setOnClickListener(new RegisterBirthdayNoClickListener(this));
		
		Button laterButton = (Button) findViewById(R.id.later);
		laterButton.setOnClickListener(new RegisterBirthdayLaterClickListener(this));
		
	}
	
	@Override
	public void onPause() {
		postponeReminder();
		super.onPause();
	}
	
	/**
	 * Does not finish the activity, so if the opened app comes to the front, onPause then
	 * postpones the prompt by a day.
	 */
	final void onYesClicked() {
		AnalyticsTracker.getInstance().trackEvent("yes");
		AppInfo.openApp(this, "com.ixneren.birthdayreminder");
	}

	final void onNoClicked() {
		AnalyticsTracker.getInstance().trackEvent("no");
		// Storing -1 before finish matters: the later onPause calls postponeReminder, which skips
		// negative values, so the decline is not overwritten.
		disableReminders(this);
		finish();
	}
	
	public static void disableReminders(Context context) {
		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		sharedPreferencesEditor.putLong("time_birthday_rem", -1L);
		sharedPreferencesEditor.commit();

	}
	
	/**
	 * Removes the key rather than setting it; a later read with default 0 then counts as not
	 * declined, and the next onPause stores a new time.
	 */
	public static void clearReminderSetting(Context context) {
		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		sharedPreferencesEditor.remove("time_birthday_rem");
		sharedPreferencesEditor.commit();
	}

	// a negative time means reminders were declined; otherwise ask again in a day
	private void postponeReminder() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as 0, which counts as not declined; for example, the first pause
		// stores the current time plus 86400000 ms, which is 24 hours.
		long time = sharedPrefs.getLong("time_birthday_rem", 0L);
		if (time >= 0) {
			long newTime = System.currentTimeMillis() + 86400000L;
			SharedPreferences.Editor sharedPreferencesEditor = sharedPrefs.edit();
			sharedPreferencesEditor.putLong("time_birthday_rem", newTime);
			sharedPreferencesEditor.commit();
		}
	}

}
