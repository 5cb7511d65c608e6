/*
 * Checks that an installed crash reporter, when a thread dies from an uncaught exception, posts
 * that error's stack trace to a stub server's /crash path and then hands the error to the default
 * handler that was in place before it. The stub server keeps the posted body as a file in the
 * temporary folder. The test URL-decodes that file and looks for the app identifier, the exception
 * line and the build info.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixneren.stub.server.StubServer;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void uncaughtExceptionPostsItsStackTraceToCrashThenPassesItOn() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    StubServer server = new StubServer(tmp.getRoot(), 0);
    server.start();
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    // Only the earlier handler counts this down, so a successful wait proves the reporter passed
    // the error on.
    CountDownLatch passedOn = new CountDownLatch(1);
    try {
      // The platform's own handler, which the reporter passes the error on to.
      Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.countDown());
      // Set second, so the handler installed just above is the default in place when the reporter
      // takes over.
      Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(context, false, server.getUrl() + "/crash"));
      new Thread(() -> {
        throw new IllegalStateException("boom");
      }).start();
      // The report and the hand-off happen on the dying thread, not the test thread, so the test
      // waits up to 20 seconds for them.
      assertTrue(passedOn.await(20, TimeUnit.SECONDS));
    } finally {
      // Restoring the earlier default in finally stops this reporter from catching errors in later
      // tests in the same JVM.
      Thread.setDefaultUncaughtExceptionHandler(previous);
      server.stop();
    }
    // The stored body is form-encoded ("t=..."), so it is URL-decoded before the text checks.
    String report = URLDecoder.decode(Files.readString(new File(tmp.getRoot(), "crash/1").toPath()),
        StandardCharsets.UTF_8);
    assertTrue(report, report.startsWith("t=" + AppInfo.getAppIdentifier(context)
        + " java.lang.IllegalStateException: boom\n\tat "));
    assertTrue(report, report.contains(AppInfo.getBuildInfo(context)));
  }
}
