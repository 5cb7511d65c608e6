/*
 * Sends one stored SMS payload, plus an optional typed suffix, to every listed recipient on its
 * own thread. Because of this, SmsSender.sendMessage returns before any message is handed to
 * SmsManager.
 */
package com.ixneren.vc.android.common.sharing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.ixneren.common.StringUtils;

import java.util.ArrayList;

class SmsSendTask extends Thread {
	private final SmsPayload payload;
	private final String typedMessage;
	private final SmsManager smsManager;
	private final Context context;
	private final Intent sendIntent;

	SmsSendTask(final SmsPayload payload, final String typedMessage, final SmsManager smsManager, final Context context,
			final Intent sendIntent) {

		this.payload = payload;
		this.typedMessage = typedMessage;
		this.smsManager = smsManager;
		this.context = context;
		this.sendIntent = sendIntent;
	}

	@Override
	public void run() {
		final String fullMessage = payload.getBody() + StringUtils.nullToEmpty(typedMessage);
		// Recipients are comma-separated. Empty entries, such as the middle one in "a,,b", are
		// skipped by the loops below.
		final String[] to = payload.getRecipients().split(",");
		final ArrayList<String> messages = smsManager.divideMessage(fullMessage);
		final int numParts = messages.size();

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, sendIntent, 0);

		// When the text needs more than one part, it is sent as multipart with one PendingIntent
		// per part. Request codes 0 to n-1 keep those intents distinct, and the same list is
		// reused for every recipient.
		if (numParts > 1) {
			final ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>(numParts);
			for (int i = 0; i < numParts; i++) {
				pendingIntents.add(PendingIntent.getBroadcast(context, i, sendIntent, PendingIntent.FLAG_CANCEL_CURRENT));
			}

			for (String recipient : to) {
				if (!StringUtils.isEmpty(recipient)) {
					smsManager.sendMultipartTextMessage(recipient, null, messages, pendingIntents, null);
				}
			}
		} else {
			// Single part: each recipient gets one send, using the PendingIntent with request code
			// 0.
			for (String recipient : to) {
				if (!StringUtils.isEmpty(recipient)) {
					smsManager.sendTextMessage(recipient, null, fullMessage, pendingIntent, null);
				}
			}
		}
	}
}
