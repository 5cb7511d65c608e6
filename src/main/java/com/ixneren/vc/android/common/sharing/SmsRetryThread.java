package com.ixneren.vc.android.common.sharing;

import android.content.Context;
import android.content.Intent;

import com.ixneren.common.android.RemoteLogger;
import com.ixneren.vc.common.UploadService;

/**
 * Sends the stored SMS once the video link is known and turns any failure into an SMS failure
 * notification.
 */
class SmsRetryThread extends Thread {
	private final C2dmStatus owner;
	private final String payloadId;
	private final String videoId;
	private final UploadService serviceType;
	private final Context context;
	private final String serviceVideoId;

	SmsRetryThread(final C2dmStatus owner, final String payloadId, final String videoId, final UploadService serviceType, final Context context, final String serviceVideoId) {
		this.owner = owner;
		this.payloadId = payloadId;
		this.videoId = videoId;
		this.serviceType = serviceType;
		this.context = context;
		this.serviceVideoId = serviceVideoId;
	}

	@Override
	public void run() {
		SmsSender recoverySender = new SmsSender();

		// Trimmed because it must match the "sms_<id>" key exactly.
		String fullPayloadId = payloadId.trim();
		// Broadcast with the video and service ids when the platform reports the SMS as sent.
		final Intent smsSentIntent = new Intent();
		smsSentIntent.setAction("com.ixneren.vc.cards.intent.action.SMS_SENT");
		smsSentIntent.putExtra("mid", videoId);
		smsSentIntent.putExtra("sid", serviceType.name());

		try {
			// The leading space keeps the link apart from the stored body.
			recoverySender.sendMessage(context, fullPayloadId, " " + UploadService.buildUrl(serviceType, serviceVideoId), smsSentIntent);
		} catch (Exception e) {
			/*
			 * we can have SmsNotFoundException because we saved the message in prefs as movie id and sms id. if prefs are erased, sms id will start from
			 * scratch, belonging to another older message delivery.
			 */
			RemoteLogger.logException("could not recover SMS", e);
			// Any exception, including a missing payload, marks the upload failed and notifies.
			owner.onUploadFailed(context, videoId, context.getString(C2dmStatus.notificationConfig.errorSendingSms), serviceType, true);
		}
	}
}
