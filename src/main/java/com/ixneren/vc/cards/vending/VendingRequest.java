package com.ixneren.vc.cards.vending;

/**
 * A request sent to the store's billing service.
 */
public abstract class VendingRequest {
}
