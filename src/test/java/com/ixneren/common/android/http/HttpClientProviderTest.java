/*
 * Runs the JDK's built-in HTTP server on a free loopback port with a page that requires Basic
 * credentials. It then checks that a client and context from HttpClientProvider, given those
 * credentials, get status 200 and the page body. This is plain JUnit with no Android runtime.
 */
package com.ixneren.common.android.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class HttpClientProviderTest {
  @Test
  public void fetchesAPageFromALocalServer() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/page", exchange -> {
      byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
      // The site asks for the caller's user name and password ("user", "secret").
      if (!"Basic dXNlcjpzZWNyZXQ=".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"site\"");
        // A length of -1 sends the 401 with no body.
        exchange.sendResponseHeaders(401, -1);
        exchange.close();
        return;
      }
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      int port = server.getAddress().getPort();
      // The server's bound port is passed in, together with the same user and password the handler
      // accepts.
      HttpClientProvider provider = new HttpClientProvider("127.0.0.1", port, 443, "user", "secret");
      // Both the client and the HttpContext come from the provider, and the request targets the
      // same port.
      HttpResponse response = provider.createClient().execute(new HttpGet("http://127.0.0.1:" + port + "/page"),
          provider.getHttpContext());
      assertEquals(200, response.getStatusLine().getStatusCode());
      assertEquals("hello", EntityUtils.toString(response.getEntity()));
    } finally {
      // stop(0) closes the server without waiting, even when an assertion has failed.
      server.stop(0);
    }
  }
}
