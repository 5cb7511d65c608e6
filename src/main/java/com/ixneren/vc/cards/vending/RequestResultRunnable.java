/*
 * Runs on the observer's handler and sends the store's answer to the callback that fits the
 * request's type, with only the response code taken from the status.
 */
package com.ixneren.vc.cards.vending;

/**
 * Hands the store's answer to a request to the matching observer callback.
 */
class RequestResultRunnable implements Runnable {
	private final PurchaseObserver observer;
	private final VendingRequest request;
	private final VendingStatus status;

	RequestResultRunnable(PurchaseObserver observer, VendingRequest request, VendingStatus status) {
		this.observer = observer;
		this.request = request;
		this.status = status;
	}

	@Override
	public void run() {
		// Only the two known request types are handled; any other VendingRequest is dropped
		// without a callback.
		if (request instanceof PurchaseRequest) {
			observer.onRequestPurchaseResponse((PurchaseRequest) request, status.responseCode);
		} else if (request instanceof RestoreTransactionsRequest) {
			observer.onRestoreTransactionsResponse((RestoreTransactionsRequest) request, status.responseCode);
		}
	}
}
