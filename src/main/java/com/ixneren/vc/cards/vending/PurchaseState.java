package com.ixneren.vc.cards.vending;

/**
 * The state of an order; the store numbers them in this order.
 */
public enum PurchaseState {
	/**
	 * Ordinals map to the store's numbers: PURCHASED 0, CANCELED 1, REFUNDED 2. Do not reorder.
	 */
	PURCHASED,
	CANCELED,
	REFUNDED
}
