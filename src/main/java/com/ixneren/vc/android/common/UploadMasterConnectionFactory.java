package com.ixneren.vc.android.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixneren.common.android.HttpHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Builds and requests urls of the app's server. The base url is the string resource server_url,
 * which the preference of the same name overrides.
 */
public class UploadMasterConnectionFactory {
	private final String baseUrl;

	private UploadMasterConnectionFactory(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static UploadMasterConnectionFactory create(Context context) {
		// The resource is looked up by name, so each app package supplies its own server_url; a
		// missing one gives id 0 and getString throws.
		String defaultUrl = context.getString(context.getResources().getIdentifier("server_url", "string", context.getPackageName()));
		// A stored preference, even an empty one, replaces the default; it is read once, when the
		// factory is created.
		return new UploadMasterConnectionFactory(PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", defaultUrl));
	}

	/**
	 * Joins the base url and a path that starts with '/', e.g. "/fs_get?n=catalog.json".
	 */
	public String buildUrl(String path) {
		// No slash is added or removed, so a base ending in '/' gives "//".
		return baseUrl + path;
	}

	/**
	 * Throws IOException for any status other than 200 OK.
	 */
	public HttpResponse request(String url) throws IOException {
		return HttpHelper.executeGet(url);
	}
}
