/*
 * Carries one purchase-state change from BillingService or the licence check to
 * PurchaseStateRunnable, which passes its fields on unchanged.
 */
package com.ixneren.vc.cards.vending;

/**
 * A change of an order's purchase state.
 */
public class VendingResponse {
	public final PurchaseState state;
	public final String itemId;
	/**
	 * Both places that build a response here pass 1.
	 */
	public final int quantity;
	public final long purchaseTime;
	public final String developerPayload;

	public VendingResponse(PurchaseState state, String itemId, int quantity, long purchaseTime, String developerPayload) {
		this.state = state;
		this.itemId = itemId;
		this.quantity = quantity;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
