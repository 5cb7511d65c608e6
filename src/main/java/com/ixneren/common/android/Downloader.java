package com.ixneren.common.android;

import com.ixneren.common.FileUtils;
import com.ixneren.common.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads url to path, resuming from whatever the file already holds, and optionally checks its
 * MD5. onSuccess receives the file name of path, not a computed checksum.
 */
public class Downloader implements Runnable{

	private String url;
	private String path;
	private String expectedMd5;
	private boolean failOnNetworkError;

	private long expectedLength;
	private long downloadedBytes;
	private int lastPercent;
	byte[] buffer = new byte[32*1024];
	private String fileName;
	private HttpGet request;
	private DefaultHttpClient client;
	private DownloadListener listener;

	public Downloader(String url, String path, String expectedMd5, boolean failOnNetworkError, DownloadListener listener) {
		this.url = url;
		this.path = path;
		this.fileName = FileUtils.getFileName(path);
		this.expectedMd5 = expectedMd5;
		this.failOnNetworkError = failOnNetworkError;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			client = new DefaultHttpClient();
			// A HEAD request comes first. A missing Content-Length yields -1, meaning unknown
			// length.
			expectedLength = fetchContentLength(url);

			downloadWithRetry();

			if (expectedMd5 != null) {
				verifyChecksum();
			}
			onFinished();
			notifyComplete();
		} catch (Exception e) {
			notifyError(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Socket errors and timeouts restart the download endlessly unless failOnNetworkError is set.
	 * Each retry resumes from the bytes already on disk. Other IOExceptions end the download.
	 */
	private void downloadWithRetry() throws ConfigException, IOException {
		while (true) {
			try {
				downloadFile();
				break;
			} catch (SocketException e) {
				if (failOnNetworkError) {
					throw e;
				}
			} catch (SocketTimeoutException e) {
				if (failOnNetworkError) {
					throw e;
				}
			}
			Logger.warn("_VC_Downloader", "Network connectivity issue, retrying.");
		}
	}

	private void notifyComplete() {
		if (listener != null) {
			listener.onSuccess(fileName);
		}
	}

	private void notifyError(Throwable t) {
		if (listener != null) {
			listener.onError(t);
		}
	}

	private void notifyProgress(int progress) {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}

	private void notifyVerifying() {
		if (listener != null) {
			listener.onStateChanged(3);
		}
	}

	private void downloadFile() throws ConfigException, IOException {
		long bytesToSkip = 0;  //initially

        boolean append = false;
        File file = new File(path);

        // An existing file is treated as a partial download: its length becomes the resume offset
        // and counts toward progress.
        if (file.exists() && file.isFile()) {
            bytesToSkip = file.length();
            downloadedBytes += bytesToSkip;
            append = true;
        }
		FileOutputStream fos = null;

		try {
			// With a positive expectedLength, nothing is fetched once the file holds that many
			// bytes; an unknown length (-1) always fetches.
			if (expectedLength > bytesToSkip || expectedLength <= 0) {
				fos = openOutput(fileName, append);
				copyRange(this.url, fos, bytesToSkip, expectedLength);
			}
		} finally {
			StreamUtils.closeQuietly(fos);
		}
	}

	private void onFinished() {
		// do nothing for now
	}


	/**
	 * On a mismatch the file is deleted, so the next attempt starts from zero. A missing MD5
	 * algorithm is only logged, and the download still counts as successful.
	 */
	private void verifyChecksum() throws ConfigException {
		Logger.debug("_VC_Downloader", "Verifying: " + path+"...");
		notifyVerifying();
		try {
			if (!FileUtils.checkFileMd5(path, expectedMd5)) {
				FileUtils.deleteFile(path);
				throw new ConfigException("Possible bad SD-Card. MD5 sum incorrect for file: " + fileName);
			}
		} catch (NoSuchAlgorithmException e) {
			// Should never happen
			Logger.error("_VC_Downloader", "can't find MD5 algorithm.", e);
		} catch (IOException e) {
			throw new ConfigException("Error reading downloaded file: " + fileName);
		}
	}

	private long fetchContentLength(String url) throws IOException {
		Logger.debug("_VC_Downloader", "Head " + url);
		HttpHead head = new HttpHead(url);

		HttpResponse response;

		response = client.execute(head);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("Unexpected Http status code "
					+ response.getStatusLine().getStatusCode());
		}

		Header[] lengthHeaders = response.getHeaders("Content-Length");

		return lengthHeaders.length > 0 ? Long.parseLong(lengthHeaders[0].getValue()) : -1;
	}

	/**
	 * Opens a stream for the url, positioned at the given offset. A byte range is requested when
	 * bytesToSkip > 0; if the server ignores it, the bytes are skipped locally.
	 *
	 * @param url
	 *            the address to download from
	 * @param bytesToSkip
	 *            the byte offset where the download should start
	 * @param expectedLength
	 *            the total length of the asset on the server, negative if unknown
	 * @return an InputStream positioned to start reading the asset
	 * @throws IOException
	 */
	private InputStream openStream(String url, long bytesToSkip, long expectedLength) throws IOException {

		Logger.debug("_VC_Downloader", "Get " + url);

		request = new HttpGet(url);

		InputStream responseStream;
		int expectedCode = HttpStatus.SC_OK; // default, expect to get the whole file, not byte range

		if (bytesToSkip > 0) {
			String range = "bytes=" + bytesToSkip + "-";
			// Resuming at 1000 of 5000 bytes sends "bytes=1000-4999"; with an unknown length it
			// sends "bytes=1000-".
			if (expectedLength >= 0) {
				range += expectedLength - 1; // request to the end of the file
			}
			Logger.debug("_VC_Downloader", "requesting byte range " + range);

			request.addHeader("Range", range);
			expectedCode = HttpStatus.SC_PARTIAL_CONTENT;
		}
		HttpResponse response = client.execute(request);

		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != expectedCode) {
			// A 200 reply to a range request carries the whole body, so bytesToSkip stays set and
			// the prefix is discarded below.
			if (statusCode == HttpStatus.SC_OK && expectedCode == HttpStatus.SC_PARTIAL_CONTENT) {
				// server does not support byte range, skip the bytes locally
				Logger.warn("_VC_Downloader", "Byte range request ignored");
			} else {
				throw new IOException("Unexpected Http status code " + statusCode + " expected " + expectedCode);
			}
		} else {
			bytesToSkip = 0; // the response already starts at the requested offset
		}
		HttpEntity entity = response.getEntity();
		responseStream = entity.getContent();

		if (bytesToSkip > 0) {
			responseStream.skip(bytesToSkip);
		}
		return responseStream;
	}

	/**
	 * Copies the content at the url, starting at startOffset, to the given output stream and
	 * checks the number of bytes received when endOffset is known.
	 *
	 * @param url
	 * @param fileOutputStream
	 * @param startOffset
	 * @param endOffset
	 * @throws ConfigException
	 * @throws IOException
	 */
	private void copyRange(String url, FileOutputStream fileOutputStream, long startOffset, long endOffset) throws ConfigException,
			IOException {

		boolean endOffsetKnown = endOffset >= 0;
		if (startOffset < 0) {
			throw new IllegalArgumentException("Negative startOffset:" + startOffset);
		} else if (endOffsetKnown && (startOffset > endOffset)) {
			throw new IllegalArgumentException("startOffset > expectedLength" + startOffset + " " + endOffset);
		}

		long downloadedSize = 0;
		InputStream in = openStream(url, startOffset, endOffset);
		try {
			downloadedSize = copyStream(in, fileOutputStream);

			if (endOffsetKnown) {
				// For example, 5000 total with 1000 already on disk must deliver exactly 4000
				// bytes.
				long expectedSize = endOffset - startOffset;
				if (expectedSize != downloadedSize) {
					// Didn't receive the correct amount of data
					Logger.error("_VC_Downloader", "Bad file transfer from server: " + url + " Expected " + expectedSize + " Received " + downloadedSize);
					throw new ConfigException("Incorrect number of bytes received from server");
				}
			}
		} finally {
			in.close();
			// Cleared so a later interrupt check cannot abort a finished request.
			request = null;
		}
	}

	private FileOutputStream openOutput(String name, boolean append) throws ConfigException, FileNotFoundException {
		File file = new File( path);
		File dir = file.getParentFile();
		if (!dir.exists()) {
			// create the directory
			dir.mkdirs();
		}

		if (!dir.exists()) {
			throw new ConfigException("Could not create directory " + dir.toString());
		}

		// Append mode continues a partial file instead of overwriting it.
		return new FileOutputStream(file, append);
	}

	/**
	 * Copies in to out while reporting progress; throws when the thread is interrupted.
	 * @param in
	 * @param out
	 * @return the number of bytes copied
	 */
	private long copyStream(InputStream in, FileOutputStream out) throws ConfigException, IOException {
		long totalSize = 0;
		while (true) {
			// interrupted() also clears the flag. The request is aborted so the connection is
			// released before throwing.
			if (Thread.interrupted()) {
				Logger.warn("_VC_Downloader", "downloader thread interrupted.");
				request.abort();
				throw new ConfigException("Thread interrupted");
			}

			int len = in.read(buffer);
			if (len < 0) {
				return totalSize;
			}
			totalSize += len;
			out.write(buffer, 0, len);

			downloadedBytes += len;

			// downloadedBytes includes resumed bytes, so 2500 of 5000 gives 50. Math.max(10, ...)
			// keeps the divisor positive when the length is -1. Only changes are reported.
			int percent = (int) Math.min(100L, downloadedBytes * 100 / Math.max(10, expectedLength));

			if (percent != lastPercent) {
				lastPercent = percent;
				notifyProgress(percent);
			}
		}
	}
}
