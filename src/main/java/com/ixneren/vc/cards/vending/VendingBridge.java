/*
 * Static relay from billing and licensing code to one registered VendingListener. Each notify or
 * dispatch method forwards its arguments to the listener, or drops them when none is set.
 * checkLicenseAsync starts a new thread for each call, so onLicenseChecked arrives on that thread
 * rather than on the caller's.
 */
package com.ixneren.vc.cards.vending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class VendingBridge {

	/**
	 * Shared with LicenseCheckTask and written only under the class lock; null means no one
	 * receives events.
	 */
	static VendingListener listener;

	public static void handlePendingIntent(PendingIntent pendingIntent, Intent intent) {
		if (listener!=null) {
			listener.onPendingIntent(pendingIntent, intent);
		}
	}

	public static void notifyState(boolean billingSupported) {
		if (listener!=null) {
			listener.onBillingSupported(billingSupported);
		}
	}

	public static void checkLicenseAsync(final Context context,
			final Account account,
			final String action,
			final String actionArg,
			final long nonce,
			final String signature) {
		Thread thread = new Thread(new LicenseCheckTask(context, actionArg, action, account,
				nonce, signature));
		thread.start();
	}

	public static synchronized void setListener(VendingListener newListener) {
		listener = newListener;
	}

	public static void dispatchRequest(Context context, VendingRequest request, VendingStatus pendingIntent) {
		if (listener!=null) {
			listener.onRequestResult(request, pendingIntent);
		}
	}

	public static void dispatchResponse(Context context, VendingResponse response, VendingStatus pendingIntent) {
		if (listener!=null) {
			listener.onResponseResult(response, pendingIntent);
		}
	}

	/**
	 * Clears only when the given instance is the current one, so a stale owner cannot remove a
	 * listener registered after it.
	 */
	public static synchronized void clearListener(VendingListener newListener) {
		if (newListener == listener) {
			listener = null;
		}
	}

}
