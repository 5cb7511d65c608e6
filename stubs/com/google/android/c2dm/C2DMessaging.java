// A stand-in for Google's C2DM push client (com.google.android.c2dm.C2DMessaging), a service that
// can't be had. register() makes a registration id, keeps it in the app's preferences and hands it
// to the app's receiver service; send() plays the push service: a message for a kept id reaches
// that receiver as a RECEIVE intent whose extras are the message's fields.
// The receiver is the app's service that declares the C2DM actions in its manifest intent-filter.
package com.google.android.c2dm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class C2DMessaging {
	static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
	static final String REGISTRATION_ID_EXTRA = "registration_id";

	private static final String REGISTRATION_ID_PREF = "c2dm_registration_id";

	/** The app that holds each registration id made here, so a message can find its receiver. */
	private static final Map<String, Context> registered = new HashMap<String, Context>();

	/**
	 * The id this app was registered with, or "" when it has none.
	 */
	public static String getRegistrationId(Context context) {
		String registrationId = PreferenceManager.getDefaultSharedPreferences(context).getString(REGISTRATION_ID_PREF, "");
		if (!registrationId.equals("")) {
			synchronized (registered) {
				registered.put(registrationId, context.getApplicationContext());
			}
		}
		return registrationId;
	}

	/**
	 * Makes a registration id for this app, keeps it, and delivers it to the app's
	 * receiver as a REGISTRATION intent.
	 */
	public static void register(Context context, String senderId) {
		// This stub makes the id here from a random UUID and delivers it at once; the real client
		// asks Google's C2DM servers and the id arrives later by broadcast.
		String registrationId = UUID.randomUUID().toString();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(REGISTRATION_ID_PREF, registrationId).commit();
		synchronized (registered) {
			registered.put(registrationId, context.getApplicationContext());
		}
		Intent intent = new Intent(REGISTRATION_ACTION);
		intent.putExtra(REGISTRATION_ID_EXTRA, registrationId);
		deliver(context.getApplicationContext(), intent);
	}

	/**
	 * Pushes a message to the device registered under the id: its fields become the string extras
	 * of a RECEIVE intent started at the app's receiver. Answers false for an id not made here.
	 */
	public static boolean send(String registrationId, Map<String, String> data) {
		Context context;
		synchronized (registered) {
			context = registered.get(registrationId);
		}
		if (context == null) {
			return false;
		}
		Intent intent = new Intent(RECEIVE_ACTION);
		for (Map.Entry<String, String> field : data.entrySet()) {
			intent.putExtra(field.getKey(), field.getValue());
		}
		return deliver(context, intent);
	}

	/**
	 * Starts the app's service that declares the intent's action, with the intent made explicit.
	 */
	static boolean deliver(Context context, Intent intent) {
		Intent query = new Intent(intent.getAction());
		query.setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
		if (services.isEmpty()) {
			return false;
		}
		intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
		return context.startService(intent) != null;
	}
}
