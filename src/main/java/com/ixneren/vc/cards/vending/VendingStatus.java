/*
 * Wraps the store's response code, the only part that RequestResultRunnable reads.
 */
package com.ixneren.vc.cards.vending;

/**
 * How the store answered.
 */
public class VendingStatus {
	public final ResponseCode responseCode;

	public VendingStatus(ResponseCode responseCode) {
		this.responseCode = responseCode;
	}
}
