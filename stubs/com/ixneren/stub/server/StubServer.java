// A stand-in for the app's own server, which can't be had. It runs on 127.0.0.1 and everything it
// answers comes from the folder it is given: a GET or HEAD serves the file at the request's path
// (or, for /fs_get?n=NAME, the file NAME), honouring a byte Range; every POST body is stored as
// the next numbered file in the folder named by the request's path (POST /rlog lands in rlog/1,
// rlog/2, ...). /latest.txt is the file latest.txt there.
// An upload (POST /upload, a zip holding a MANIFEST) is taken as ready once stored: the stand-in
// pushes the "video ready" message through the C2DM stand-in to the device the MANIFEST's reg_id
// names, with the MANIFEST's id, service and smsId and, as the video's id, the stored file's number.
// The C2DM stand-in lives in the app's process, so the push reaches an app running beside the
// server (as under Robolectric).
// Run by hand: java -cp CLASSES com.ixneren.stub.server.StubServer FOLDER [PORT]
package com.ixneren.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.google.android.c2dm.C2DMessaging;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StubServer implements HttpHandler {
	final File folder;
	final HttpServer server;

	/** Binds to 127.0.0.1 on the given port, or on a free one for port 0. */
	public StubServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL, e.g. http://127.0.0.1:PORT, to which callers append paths. */
	public String getUrl() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				store(exchange);
			} else {
				serve(exchange);
			}
		} finally {
			exchange.close();
		}
	}

	void store(HttpExchange exchange) throws IOException {
		File dir = new File(folder, exchange.getRequestURI().getPath());
		dir.mkdirs();
		File body = new File(dir, String.valueOf(dir.list().length + 1));
		Files.copy(exchange.getRequestBody(), body.toPath());
		exchange.sendResponseHeaders(200, -1);
		if ("/upload".equals(exchange.getRequestURI().getPath())) {
			pushReady(body);
		}
	}

	/** Sends the ready push for a stored upload, in the fields C2dmReceiver reads. */
	void pushReady(File upload) throws IOException {
		Properties manifest = new Properties();
		ZipFile zip = new ZipFile(upload);
		try {
			ZipEntry entry = zip.getEntry("MANIFEST");
			if (entry == null) {
				return;
			}
			manifest.load(zip.getInputStream(entry));
		} finally {
			zip.close();
		}
		Map<String, String> message = new HashMap<String, String>();
		message.put("mid", manifest.getProperty("id"));
		message.put("s", manifest.getProperty("service"));
		message.put("vid", upload.getName());
		if (!manifest.getProperty("smsId", "").isEmpty()) {
			message.put("P", manifest.getProperty("smsId"));
		}
		C2DMessaging.send(manifest.getProperty("reg_id", ""), message);
	}

	void serve(HttpExchange exchange) throws IOException {
		File file = new File(folder, nameOf(exchange));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			int start = Integer.parseInt(bounds[0]);
			int end = bounds[1].isEmpty() ? content.length - 1 : Integer.parseInt(bounds[1]);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
			content = Arrays.copyOfRange(content, start, end + 1);
			status = 206;
		}
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
	}

	/** The file a GET names: NAME for /fs_get?n=NAME, else the request's path. */
	String nameOf(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if ("/fs_get".equals(path) && query != null) {
			for (String parameter : query.split("&")) {
				if (parameter.startsWith("n=")) {
					return URLDecoder.decode(parameter.substring(2), StandardCharsets.UTF_8);
				}
			}
		}
		return path;
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		stub.start();
		System.out.println("Serving " + args[0] + " at " + stub.getUrl());
	}
}
