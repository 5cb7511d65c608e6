/*
 * A purchase request for one product id, sent by BillingService and matched back to
 * onRequestPurchaseResponse.
 */
package com.ixneren.vc.cards.vending;

public class PurchaseRequest extends VendingRequest {
	public final String productId;

	public PurchaseRequest(String productId) {
		this.productId = productId;
	}
}
