package com.ixneren.common.android.registration;

import android.content.Context;

import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.RemoteLogger;

/**
 * Registers this install with the server: the app, its version and the device go out with the
 * next remote log upload, so RemoteLogger must be initialized first.
 */
public class Registration {
	public static void register(Context context) {
		// One space-separated message: "register", the app identifier, then the device info.
		RemoteLogger.logMessage("register " + AppInfo.getAppIdentifier(context) + " " + AppInfo.getDeviceInfo(context));
	}
}
