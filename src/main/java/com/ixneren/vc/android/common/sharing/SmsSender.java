/*
 * Stores SMS payloads in the default shared preferences under numbered keys and later sends them
 * by id. saveMessage takes the next id from a persisted counter, writes the serialized payload and
 * returns the id as a string. sendMessage loads the payload stored under that id and hands it to
 * an SmsSendTask thread.
 */
package com.ixneren.vc.android.common.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import java.io.NotSerializableException;

public class SmsSender {

	/**
	 * Serializes id allocation within the process, so concurrent saves do not read the same
	 * counter value.
	 */
	private static Object LOCK = new Object();

	public String saveMessage(final Context context, final SmsPayload payload) {
		final int messageId = nextMessageId(context);
		final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("sms_" + messageId, payload.serialize());
		editor.commit();
		return String.valueOf(messageId);
	}

	/**
	 * Throws if nothing is stored under the id or the stored text cannot be deserialized. Failures
	 * during the actual send happen on the task thread and are not thrown here.
	 */
	public void sendMessage(final Context context, String messageId, final String typedMessage, final Intent sendIntent) throws SmsNotFoundException, NotSerializableException {
		final SmsPayload payload = loadMessage(context, messageId);
		final SmsManager smsManager = SmsManager.getDefault();
		new SmsSendTask(payload, typedMessage, smsManager, context, sendIntent).start();

	}

	private SmsPayload loadMessage(final Context context, final String messageId) throws SmsNotFoundException, NotSerializableException {
		final String serialized = PreferenceManager.getDefaultSharedPreferences(context).getString("sms_" + messageId, null);
		if (serialized == null) {
			throw new SmsNotFoundException();
		}

		return SmsPayload.deserialize(serialized);
	}

	private static int nextMessageId(Context context) {
		synchronized (LOCK) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The counter starts at 0 and is stored incremented. The first call returns 0 (key
			// sms_0), the next returns 1.
			final int id = prefs.getInt("sms_id", 0);
			final Editor editor = prefs.edit();
			editor.putInt("sms_id", id + 1);
			editor.commit();
			return id;
		}
	}

}
