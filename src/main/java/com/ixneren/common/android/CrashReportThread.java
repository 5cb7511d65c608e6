/*
 * Builds a crash report from the app identifier, stack trace, device details and build details,
 * then hands it to the reporter for upload. Afterwards it either kills the process or forwards the
 * original error to the earlier default handler.
 */
package com.ixneren.common.android;

import com.ixneren.common.ThrowableUtils;

class CrashReportThread extends Thread {
    final CrashReporter reporter;
    private final Throwable error;
    private final Thread thread;

    CrashReportThread(CrashReporter reporter, Throwable error, Thread thread) {
        this.reporter = reporter;
        this.error = error;
        this.thread = thread;
    }

    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        String errorString = ThrowableUtils.getStackTraceString(error);
        builder.append(AppInfo.getAppIdentifier(reporter.context)).append(" ");
        builder.append(errorString).append("\n\n");

        builder.append(AppInfo.getDeviceInfo(reporter.context)).append("\n");
        builder.append(AppInfo.getBuildInfo(reporter.context)).append("\n");
        try {
            reporter.sendReport(builder.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Runs even if sending throws, so the process still ends or the earlier handler still
            // receives the error.
            if (reporter.killApp) {
                android.os.Process
                        .killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                reporter.defaultHandler.uncaughtException(thread,
                        error);
            }
        }
    }
}
