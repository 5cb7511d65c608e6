/*
 * Receives the login outcomes broadcast by AuthListeners; a failure carries error text.
 */
package com.ixneren.common.android.facebook;

public interface LoginListener {
	public void onLoginSucceeded();
	public void onLoginFailed(String loginError);
}
