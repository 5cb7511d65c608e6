/*
 * Runs on the observer's handler and unpacks a VendingResponse into the arguments of
 * onPurchaseStateChange.
 */
package com.ixneren.vc.cards.vending;

/**
 * Hands a purchase state change to the observer.
 */
class PurchaseStateRunnable implements Runnable {
	private final PurchaseObserver observer;
	private final VendingResponse response;

	PurchaseStateRunnable(PurchaseObserver observer, VendingResponse response) {
		this.observer = observer;
		this.response = response;
	}

	@Override
	public void run() {
		// Each field is passed on unchanged, so quantity and payload reach the observer exactly as
		// they were built.
		observer.onPurchaseStateChange(response.state, response.itemId, response.quantity, response.purchaseTime,
				response.developerPayload);
	}
}
