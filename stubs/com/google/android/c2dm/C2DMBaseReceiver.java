// A stand-in for Google's C2DM receiver base (com.google.android.c2dm.C2DMBaseReceiver), a service
// that can't be had. The app's receiver extends it; the intents that C2DMessaging starts it with
// are handled on its worker thread: a REGISTRATION intent goes to onRegistered with the id, a
// RECEIVE intent to onMessage as it came.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

	/** The sender account names the worker thread. */
	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	public abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// Unlike the C2DM sample base class, this stub never calls onError or onUnregistered.
		if (C2DMessaging.REGISTRATION_ACTION.equals(intent.getAction())) {
			onRegistered(context, intent.getStringExtra(C2DMessaging.REGISTRATION_ID_EXTRA));
		} else if (C2DMessaging.RECEIVE_ACTION.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
