/*
 * The callbacks that VendingBridge relays from the billing code: the billing-supported answer,
 * store screens to open, request and purchase-state results, and licence check results.
 */
package com.ixneren.vc.cards.vending;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Hears what the vending code relays through VendingBridge.
 */
public interface VendingListener {
	void onBillingSupported(boolean supported);

	void onPendingIntent(PendingIntent pendingIntent, Intent intent);

	void onRequestResult(VendingRequest request, VendingStatus status);

	void onResponseResult(VendingResponse response, VendingStatus status);

	/**
	 * PurchaseObserver reads packageName as the item id and reports the item as purchased only
	 * when result equals LicenseServer.LICENSED.
	 */
	void onLicenseChecked(Account account, String packageName, int result, long timestamp, String signedData);
}
