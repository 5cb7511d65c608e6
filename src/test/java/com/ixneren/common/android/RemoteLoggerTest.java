/*
 * Checks that the remote logger sends logged lines and exceptions to the stub server's rlog path
 * in one post and then empties its log file. It also checks that feedback goes to the same path as
 * a separate post. The server and its folder are shared by the whole class.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixneren.stub.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  // One server for the class: the logger takes the URL of its first initialize only.
  static StubServer server;

  @BeforeClass
  public static void startServer() throws IOException {
    server = new StubServer(tmp.getRoot(), 0);
    server.start();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  static String posted(String name) throws IOException {
    // Reads the body the stub server stored under the given name and URL-decodes it.
    return URLDecoder.decode(Files.readString(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void collectedLinesArePostedToRlogAndFeedbackToo() throws Exception {
    RemoteLogger.initialize(RuntimeEnvironment.getApplication(), server.getUrl() + "/rlog");
    RemoteLogger.logMessage("first line");
    RemoteLogger.logException("second line", new IOException("disk full"));
    // What the logger's timer runs every 30 seconds.
    new LogSenderTask(RemoteLogger.instance).run();

    // The first post is a LOG batch holding both lines, with the exception's stack text after its
    // message.
    String log = posted("rlog/1");
    assertTrue(log, log.startsWith("r=#v2,LOG,com.ixneren.vc.cards,"));
    assertTrue(log, log.contains("first line\n"));
    assertTrue(log, log.contains("second line\njava.io.IOException: disk full\n"));
    // After a send the log file is cut to zero bytes, so the next send cannot repeat these lines.
    assertEquals(0, RemoteLogger.instance.logFile.length());

    RemoteLogger.sendFeedback("Video Cards", FeedbackType.BUG, "me@example.com", "it froze");
    // Feedback is posted on its own FeedbackSender thread. Joining every live thread of that type
    // waits for the post before rlog/2 is read.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof FeedbackSender) {
        thread.join();
      }
    }
    String text = posted("rlog/2");
    assertTrue(text, text.startsWith("r=#v2,BUG,com.ixneren.vc.cards,"));
    // The feedback body lists the message, the email, the app name and then the device details, in
    // that order.
    assertTrue(text, text.contains("\nit froze\nme@example.com\nApp:Video Cards\nDevice:"));
  }
}
