package com.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's session (obfuscated as com.a.a.e), which can't be had here.
 * Sign-in asks the user in a dialog and makes the session's token and expiry on this machine; a
 * feed post is kept in {@link #posts}. Nothing leaves the machine.
 */
public class e {
	/** Every feed post made through any session, oldest first. */
	public static final List<Bundle> posts = new ArrayList<Bundle>();

	private static final long SESSION_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public e(String appId) {
		this.appId = appId;
	}

	/** Whether there is a token that has not expired; an expiry of 0 never expires. */
	public boolean a() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void a(String accessToken) {
		this.accessToken = accessToken;
	}

	public void a(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	public String b() {
		return accessToken;
	}

	public long c() {
		return accessExpires;
	}

	/** Sign-in here runs in a dialog, not in another activity, so no activity result belongs to it. */
	public void a(int requestCode, int resultCode, Intent data) {
	}

	public void a(Activity activity, g listener) {
		a(activity, new String[0], listener);
	}

	/**
	 * Asks the user to sign in; on OK the session gets a new token and expiry and the listener hears
	 * them, on cancel the listener hears a().
	 */
	public void a(Activity activity, String[] permissions, final g listener) {
		new AlertDialog.Builder(activity)
				.setTitle("Facebook")
				.setMessage("Sign in to application " + appId + "?")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> signIn(listener))
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.a())
				.setOnCancelListener(dialog -> listener.a())
				.show();
	}

	private void signIn(g listener) {
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + SESSION_LIFETIME;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_LIFETIME / 1000));
		listener.a(values);
	}

	/**
	 * Posts the parameters to the given action (e.g. "feed"); answers an error without a valid
	 * session or when there is neither a message nor a link.
	 */
	public void a(Context context, String action, Bundle parameters, g listener) {
		if (!a()) {
			listener.a(new h("No valid session"));
			return;
		}
		if (parameters.getString("message") == null && parameters.getString("source") == null) {
			listener.a(new h("Missing message or attachment"));
			return;
		}
		Bundle post = new Bundle(parameters);
		post.putString("action", action);
		synchronized (posts) {
			post.putString("post_id", appId + "_" + posts.size());
			posts.add(post);
		}
		Bundle values = new Bundle();
		values.putString("post_id", post.getString("post_id"));
		listener.a(values);
	}
}
