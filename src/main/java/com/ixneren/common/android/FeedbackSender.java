/*
 * Posts one feedback report on its own thread through the shared remote logger. The text is the
 * type's header, then the body, the contact and the app name on separate lines, then device info.
 * If the upload throws, the same text is appended to the local log instead.
 */
package com.ixneren.common.android;

import java.io.IOException;

class FeedbackSender extends Thread {
	private final FeedbackType type;
	private final String body;
	private final String contact;
	private final String appName;

	FeedbackSender(FeedbackType type, String body, String contact, String appName) {
		this.type = type;
		this.body = body;
		this.contact = contact;
		this.appName = appName;
	}

	public void run() {
		// formatHeader ends with a newline, so the body always begins on its own line.
		String uploadMe = RemoteLogger.instance.formatHeader(type)
			+ body + "\n"
			+ contact + "\n"
			+ "App:" + appName + "\n"
			+ AppInfo.getDeviceInfo(RemoteLogger.instance.context) ;
		
		try {
			RemoteLogger.instance.uploadLog(uploadMe);
		} catch (IOException ex) {
			// written to the log, which is sent later
			Logger.error(RemoteLogger.LOG_TAG, "failed sending feedback home. will retry later.", ex);
			RemoteLogger.logMessage(uploadMe);
		}
	}
}
