/*
 * Thrown by SmsSender when no stored SMS exists under the requested id.
 */
package com.ixneren.vc.android.common.sharing;

@SuppressWarnings("serial")
public class SmsNotFoundException extends Exception {
	public SmsNotFoundException() {
		super();
	}
}
