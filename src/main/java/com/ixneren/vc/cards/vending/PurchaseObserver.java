package com.ixneren.vc.cards.vending;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.android.vending.licensing.LicenseServer;
import com.ixneren.common.android.Logger;

/**
 * Registers itself with VendingBridge and posts each answer of the store to its callbacks on the
 * given Handler. A purchased item is reported only once the licence check allows it.
 */
public abstract class PurchaseObserver implements VendingListener {
	private final Activity activity;
	private final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		// Registration happens in this constructor, before a subclass's constructor body has run.
		VendingBridge.setListener(this);
	}

	public abstract void onPurchaseStateChange(PurchaseState state, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactionsRequest request, ResponseCode responseCode);

	/**
	 * Opens the store's screen the intent stands for, e.g. its checkout.
	 */
	@Override
	public void onPendingIntent(PendingIntent pendingIntent, Intent intent) {
		try {
			// The intent is the fill-in intent; no flags are masked or set.
			activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// A failure is only logged. No callback fires and the user sees nothing.
			Logger.error("_VC_PurchaseObserver", "Cannot open the store's screen", e);
		}
	}

	@Override
	public void onRequestResult(VendingRequest request, VendingStatus status) {
		// Posting moves every callback onto the handler's thread. onPendingIntent is not posted
		// and runs on the caller's thread.
		handler.post(new RequestResultRunnable(this, request, status));
	}

	@Override
	public void onResponseResult(VendingResponse response, VendingStatus status) {
		// The status is dropped; only the response reaches the callback.
		handler.post(new PurchaseStateRunnable(this, response));
	}

	/**
	 * BillingService checks each purchased item: packageName is the item, timestamp its purchase
	 * time and signedData its payload. A refused item is not owned.
	 */
	@Override
	public void onLicenseChecked(Account account, String packageName, int result, long timestamp, String signedData) {
		if (result == LicenseServer.LICENSED) {
			// The checked item becomes itemId, with quantity 1 and the purchase state PURCHASED.
			handler.post(new PurchaseStateRunnable(this,
					new VendingResponse(PurchaseState.PURCHASED, packageName, 1, timestamp, signedData)));
		} else {
			// A refusal reaches no subclass callback; it is only logged.
			Logger.warn("_VC_PurchaseObserver", "Licence check refused " + packageName + " (" + result + "), not owned");
		}
	}
}
