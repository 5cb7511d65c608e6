package com.ixneren.vc.cards.vending;

/**
 * The store's answer to a request; the store numbers them in this order.
 */
public enum ResponseCode {
	/**
	 * BillingService indexes values() by the store's number: RESULT_OK 0, RESULT_USER_CANCELED 1.
	 * Do not reorder.
	 */
	RESULT_OK,
	RESULT_USER_CANCELED
}
