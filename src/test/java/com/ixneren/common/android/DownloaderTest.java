/*
 * Runs the downloader against local HTTP servers in four cases: a full fetch through a stub
 * server's fs_get path with an MD5 check, a resume of a file that already holds a prefix, a server
 * whose HEAD reply carries no length, and a checksum mismatch. The test class is its own download
 * listener. onSuccess and onError store the outcome in fields that each test asserts once the
 * synchronous run has returned.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixneren.stub.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest implements DownloadListener {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  StubServer server;
  byte[] content = new byte[100 * 1024];
  String md5;
  File target;
  Object succeeded;
  Throwable failed;

  @Before
  public void setUp() throws Exception {
    File served = tmp.newFolder("server");
    // A fixed seed makes the 100 KiB of content the same on every run.
    new Random(3).nextBytes(content);
    Files.write(new File(served, "pack.vce").toPath(), content);
    // BigInteger(1, ...) reads the digest as a positive number, and %032x pads it to 32 lowercase
    // hex digits, so leading zero bytes are kept.
    md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
    server = new StubServer(served, 0);
    server.start();
    // The updates folder does not exist yet; only the resume test creates it beforehand.
    target = new File(tmp.getRoot(), "updates/pack.vce");
  }

  @After
  public void stopServer() {
    server.stop();
  }

  public void onProgress(int progress) {
  }

  public void onSuccess(Object downloadData) {
    succeeded = downloadData;
  }

  public void onError(Throwable e) {
    failed = e;
  }

  public void onStateChanged(int state) {
  }

  /** Downloads as the extension manager does, on the caller's thread. */
  void download(String checksum) {
    // run() is called directly rather than on a new thread, so the listener callbacks have fired
    // by the time it returns.
    new Downloader(server.getUrl() + "/fs_get?n=pack.vce", target.getPath(), checksum, false, this).run();
  }

  @Test
  public void downloadsFromFsGetAndChecksItsMd5() throws IOException {
    download(md5);
    assertEquals(null, failed);
    assertEquals("pack.vce", succeeded);
    assertArrayEquals(content, Files.readAllBytes(target.toPath()));
  }

  @Test
  public void resumesAPartialFile() throws IOException {
    // A partial file marked with zeros, so the result shows which bytes were fetched.
    byte[] partial = new byte[40000];
    target.getParentFile().mkdirs();
    Files.write(target.toPath(), partial);
    // The result mixes kept zeros with served bytes and so cannot match the served file's MD5; no
    // checksum is given.
    download(null);
    assertEquals(null, failed);
    // Expected file: the first 40000 bytes are the kept zeros and the rest are the served bytes,
    // which shows the fetch continued from offset 40000 and did not restart.
    System.arraycopy(partial, 0, content, 0, partial.length);
    assertArrayEquals(content, Files.readAllBytes(target.toPath()));
  }

  @Test
  public void downloadsWhenTheHeadReplyHasNoLength() throws IOException {
    HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    plain.createContext("/pack.vce", exchange -> {
      boolean head = "HEAD".equals(exchange.getRequestMethod());
      // In sendResponseHeaders, -1 means no body and so no Content-Length header for HEAD; GET
      // sends the full length.
      exchange.sendResponseHeaders(200, head ? -1 : content.length);
      if (!head) {
        exchange.getResponseBody().write(content);
      }
      exchange.close();
    });
    plain.start();
    try {
      new Downloader("http://127.0.0.1:" + plain.getAddress().getPort() + "/pack.vce", target.getPath(), md5, false, this).run();
    } finally {
      // stop(0) does not wait for open exchanges, which is fine because run() has already
      // finished.
      plain.stop(0);
    }
    assertEquals(null, failed);
    assertArrayEquals(content, Files.readAllBytes(target.toPath()));
  }

  @Test
  public void wrongChecksumFailsAndDropsTheFile() {
    // A well-formed 32-digit checksum that differs from the content's MD5.
    download("0123456789abcdef0123456789abcdef");
    assertTrue(failed instanceof ConfigException);
    assertEquals(null, succeeded);
    assertFalse(target.exists());
  }
}
