/*
 * Receives the logout start and finish events broadcast by AuthListeners.
 */
package com.ixneren.common.android.facebook;

public interface LogoutListener {
	public void onLogoutStarted();
	public void onLogoutFinished();
}
