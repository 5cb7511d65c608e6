/*
 * A timer job that closes the logger's writer, posts the whole log file, then reopens the file,
 * truncated on success or appended on failure. It locks the logger, the same lock writeLog uses,
 * so no entry is written while the file is swapped.
 */
package com.ixneren.common.android;

import com.ixneren.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;

/**
 * Uploads the log to a remote site and roll over to the next log. 
 */
public class LogSenderTask extends TimerTask {

	final RemoteLogger logger;

	public LogSenderTask(RemoteLogger remoteLog) {
		logger = remoteLog;
	}

	public void run() {
		if (logger.context == null) {
			Logger.error(RemoteLogger.LOG_TAG, "Context is null when calling run()");
			return;
		}
		
		// An empty file skips the upload and leaves the writer open.
		if (logger.logFile.length() == 0) {
			return;
		}
		
		synchronized (logger) {
			try {
				if (logger.logWriter != null) {
					logger.logWriter.close();
				}
				
				sendFile(logger.logFile);//barf out any IOException
				// Truncating here stops uploaded lines from being sent twice.
				logger.openLogFile(false);
			} catch (IOException ex) {
				// Unsent text is kept and new entries appended, unless the file passed 100k, which
				// makes openLogFile truncate anyway.
				logger.openLogFile(true);
				Logger.error(RemoteLogger.LOG_TAG, "can't process log");
			}
		}
	}

	private void sendFile(File logFile) throws IOException {
		Logger.error(RemoteLogger.LOG_TAG, "sending log: " + logFile.getName()) ;
		String content = FileUtils.readFileToString(logFile.getAbsolutePath()) ;
		logger.uploadLog(content);
	}
}
