/*
 * Background thread that fetches the latest version code as text from a URL, compares it with the
 * installed code, and stores the result and the check time in shared preferences.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;

class VersionCheckThread extends Thread {
	private final String url;
	private final Context context;
	private final SharedPreferences prefs;
	final UpdateChecker owner;
	
	VersionCheckThread(UpdateChecker owner, String url, Context context,
			SharedPreferences prefs) {
		this.owner = owner;
		this.url = url;
		this.context = context;
		this.prefs = prefs;
	}

	public void run() {
		try {
			Logger.log("_VC_UpdateRequestorBase", "Checking for updated version availability.");
			String body = HttpHelper.fetchString(url);
			// After trimming, the body must be a plain integer; anything else throws and ends in
			// the catch.
			int latestVersion = Integer.valueOf(body.trim());
			int installedVersion = AppInfo.getVersionCode(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("update_available", latestVersion > installedVersion);
			editor.putLong("last_version_update", System.currentTimeMillis());
			editor.commit();
		}
		catch (Exception e) {
			Logger.error("_VC_UpdateRequestorBase", "can't check for new app version" + e.getMessage());
		}
	}
}
