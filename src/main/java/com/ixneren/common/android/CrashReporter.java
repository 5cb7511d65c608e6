/*
 * Posts crash reports over HTTP as an uncaught-exception handler. uncaughtException logs the error
 * and, for the first crash only, starts a CrashReportThread. That thread builds the text, calls
 * back into sendReport, then reads killApp and defaultHandler to finish handling the crash.
 * sendReport posts the text as a single form field named t to the configured URL.
 */
package com.ixneren.common.android;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured when this reporter is constructed, so it holds the default handler that existed at
	 * that moment; the report thread forwards to it when killApp is false.
	 */
	Thread.UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();
	Context context;
	boolean killApp;
	private String reportUrl;
    /**
     * Static, so the guard is shared by every reporter and is never cleared; after the first
     * report, later crashes are only logged.
     */
    private static volatile boolean reporting = false;

	public CrashReporter(Context ctx, boolean killApp, String reportUrl) {
		context = ctx;
		this.killApp = killApp;
		this.reportUrl = reportUrl;
	}

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Logger.error("__VC_UncaughtExceptionHandler", "uncaught exception: " + error.getMessage());
        // avoid multiple simultaneous reports
        if (!reporting) {
            reporting = true;
            CrashReportThread reportThread = new CrashReportThread(this, error, thread);
            reportThread.start();
        }
    }

	/**
	 * Network and response failures are logged at debug level and not rethrown; only building the
	 * form entity can throw to the caller.
	 */
	final void sendReport(String message) throws UnsupportedEncodingException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(reportUrl);

		List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
		parameters.add(new BasicNameValuePair("t", message));

		UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
				parameters);

		httppost.setEntity(urlEncodedFormEntity);


		try {
			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 is only logged; the report is not retried.
			if (statusCode != HttpStatus.SC_OK) {
				Logger.error("__VC_UncaughtExceptionHandler", "request for: " + reportUrl + " crash report returned: " + statusCode);
			}
		} catch (Exception e) {
			Logger.debug("__VC_UncaughtExceptionHandler", "Failed sending crash report: " + e.getMessage());
		}
	}

}
