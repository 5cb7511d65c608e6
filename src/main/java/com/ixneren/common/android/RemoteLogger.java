package com.ixneren.common.android;

import android.content.Context;
import android.os.Environment;

import com.ixneren.common.FileUtils;
import com.ixneren.common.ThrowableUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;

import org.apache.http.HttpStatus;

/**
 * A log file that is periodically sent home.
 * If sending fails, the log file is reopened for appending.
 * 
 * Note that the log is overwritten if it's larger than 100k
 * 
 * Start it early with initialize on the main activity. 
 */
public class RemoteLogger {
	static final String LOG_TAG = "RL";
	static RemoteLogger instance = new RemoteLogger();

	private String feedbackUrl;
	Context context;
	
	File logFile;
	FileWriter logWriter;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
	
	private boolean scheduled = false;


	private RemoteLogger() {
		// The log lives on external storage, so it is shared across launches and kept until sent.
		String logDir = FileUtils.joinPath(Environment.getExternalStorageDirectory().getAbsolutePath(), "/tmp/log") ;
		FileUtils.createDirectory(logDir, true) ;
		logFile = new File(logDir, "tmp") ;
		
		// Opened in append mode, so lines left from an earlier run stay unless the file is over
		// the size limit.
		openLogFile(true);
	}

	public static void initialize(Context context, String feedbackUrl) {
		instance.start(context, feedbackUrl);
	}
	/**
	 * Repeat calls are ignored, so only the first context and feedback URL ever take effect.
	 */
	private synchronized void start(Context context, String feedbackUrl) {
		if (scheduled) {
			return;
		}
		
		this.context = context;
		Timer timer = new Timer();
		// First upload after 20 seconds, then every 30 seconds.
		timer.scheduleAtFixedRate(new LogSenderTask(this), 20000, 30000);
		this.feedbackUrl = feedbackUrl;
		scheduled = true;
	}
	
	/**
	 * Writes this message to the (not really) remote log and also to LogCat.
	 * @param message
	 */
	public static void logMessage(String message) {
		Logger.debug(LOG_TAG, message);
		
		// If the log could not be opened, the message goes only to LogCat.
		instance.writeLog(FeedbackType.LOG, message, null);
	}
	/**
	 * Logs this message and this exception. 
	 * @param message
	 * @param e
	 */
	public static void logException(String message, Throwable e) {
		Logger.debug(LOG_TAG, message + " " + e);
		instance.writeLog(FeedbackType.LOG, message, e);
	}
	
	
	/**
	 * Sends the message as feedback.
	 * 
	 * @param appName The name of this app.
	 * @param feedbackType The type of the feedback.
	 * @param message Any additional message.
	 */
	public static void sendFeedback(String appName, FeedbackType feedbackType, String contactInfo, String message) {
		new FeedbackSender(feedbackType, message, contactInfo, appName).start();
	}
	
	/**
	 * Synchronized on the logger, the same lock LogSenderTask holds while it closes, uploads and
	 * reopens the file.
	 */
	private synchronized void writeLog(FeedbackType feedbackType, String message, Throwable e) {
        if (logWriter != null) {
	        try {
				logWriter.write(formatHeader(feedbackType) + message + "\n");
				if (e != null) {
					String trace = ThrowableUtils.getStackTraceString(e);
					logWriter.write(trace + "\n");
				}
				logWriter.write("\n");
				// Device info is appended after every entry, not once per file.
				logWriter.write(AppInfo.getDeviceInfo(instance.context));
				logWriter.flush();
			} catch (IOException ex) {
				Logger.error(LOG_TAG, "can't log");
			}
        }
	}
	
	/**
	 * Opens the log file, appending unless it grew over 100k.
	 * @param append
	 */
	void openLogFile(boolean append) {
		// Cleared first so that writeLog skips writing while the file cannot be opened.
		logWriter = null;
		if (append) {
			long size = logFile.length() ;
			// Over 100 KB (102400 bytes) the file is truncated even when appending was asked for.
			if (size > 100 * 1024) {//100k
				Logger.error(LOG_TAG, "forcing overwrite as file size is: " + size + " bytes.") ;
				append = false ;
			}
		}

		try {
			logWriter = new FileWriter(logFile, append); 
		} catch (IOException e) {
			Logger.error(LOG_TAG, "can't open log");
			logWriter = null;
		}
	}
	
	String formatHeader(FeedbackType feedbackType) {
		StringBuilder sb = new StringBuilder();
		// Each entry starts with a header line of version tag, type, package name and app version.
		sb.append("#v2,");
		sb.append(feedbackType.name()).append(",");
		sb.append(AppInfo.getPackageName(context)).append(",");
		sb.append(AppInfo.getAppVersion(context)).append("\n");
		
		return sb.toString();
		
	}
	
	/**
	 * Sends this content in the caller's thread.
	 * @param content
	 * @throws IOException
	 */
	final void uploadLog(String content) throws IOException {
		// The content is sent as form field r; any status other than 200 counts as a failure.
		int status = HttpHelper.postFormForStatus(feedbackUrl, "r", content);
		if (status != HttpStatus.SC_OK) {
			throw new IOException("bad response: " + status) ;
		}
		
	}
}
