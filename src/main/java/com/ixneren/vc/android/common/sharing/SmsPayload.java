/*
 * Holds an SMS recipient list and body, and converts them to and from the single string SmsSender
 * stores in preferences.
 */
package com.ixneren.vc.android.common.sharing;

import com.ixneren.common.AppException;
import com.ixneren.common.StringCodec;

import java.io.NotSerializableException;

public class SmsPayload {
	private String recipients;
	private String body;

	public SmsPayload(String recipients, String body) {
		this.recipients = recipients;
		this.body = body;

		// We use '|' in the serialization
		recipients.replaceAll("\\|", "");
		body.replaceAll("|", "");
	}

	public String getRecipients() {
		return recipients;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Encodes each field's bytes with StringCodec and joins the two results with one '|'.
	 */
	public String serialize() {
		return StringCodec.encode(recipients.getBytes()) + "|" + StringCodec.encode(body.getBytes());
	}

	public static SmsPayload deserialize(String data) throws NotSerializableException {
		// Limit -1 keeps trailing empty parts, so the input must contain exactly one '|'. Any
		// other count throws NotSerializableException, as does a decode failure.
		final String[] parts = data.split("\\|", -1);
		if (parts.length != 2) {
			throw new NotSerializableException();
		}
		try {
			return new SmsPayload(new String(StringCodec.decode(parts[0])), new String(StringCodec.decode(parts[1])));
		} catch (AppException e) {
			e.printStackTrace();
			throw new NotSerializableException(e.getMessage());
		}
	}

}
