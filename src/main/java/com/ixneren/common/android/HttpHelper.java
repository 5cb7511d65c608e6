/*
 * Static wrappers around the Apache HTTP client for GET requests, string fetches and URL-encoded
 * form POSTs. The GET path throws IOException for any status other than 200, and openStream and
 * fetchString build on it. postForm returns the response without checking it, so status handling
 * falls to postFormForStatus or the caller.
 */
package com.ixneren.common.android;

import com.ixneren.common.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

public class HttpHelper {


	public static HttpResponse executeGet(String url) throws IOException {
		return executeGet(url, null, null);
	}

	public static HttpResponse executeGet(String url, HttpClient httpClient, HttpContext httpContext) throws IOException {

		HttpGet request = new HttpGet(url);
		// A null client means a new DefaultHttpClient is created for this call, and a null context
		// is passed straight to execute.
		HttpResponse response = (httpClient == null ? new DefaultHttpClient() : httpClient).execute(request, httpContext);

		int statusCode = response.getStatusLine().getStatusCode();
		// Any code other than 200, other 2xx codes such as 204 included, becomes an IOException
		// whose message holds the URL and the code.
		if (statusCode != HttpStatus.SC_OK){
			throw new IOException("request for: " + url + " returned: " + statusCode);
		}

		return response;

	}

	public static InputStream openStream(String url) throws IOException {
		HttpResponse response = executeGet(url);
		// The content stream is handed to the caller, who must read it and close it.
		return response.getEntity().getContent();
	}

	public static String fetchString(String url) throws IOException {
		InputStream is = openStream(url);
		return FileUtils.readToString(is);
	}

	public static int postFormForStatus(String url, String key, String value) throws IOException {
		Map<String, String> map = new HashMap<String, String>(1);
		map.put(key, value);

		return postForm(url, map).getStatusLine().getStatusCode();
	}

	public static HttpResponse postForm(String url, Map<String, String> fields) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>(fields.size());
		for(Map.Entry<String, String> v : fields.entrySet()){
			nvps.add(new BasicNameValuePair(v.getKey(), v.getValue()));
		}

		// Fields are encoded as UTF-8 form data, and their order follows the map's iteration
		// order.
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

		return httpClient.execute(httpPost);
	}


}
