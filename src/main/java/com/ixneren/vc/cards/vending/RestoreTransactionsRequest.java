package com.ixneren.vc.cards.vending;

/**
 * Asks the store for every item this user has bought.
 */
public class RestoreTransactionsRequest extends VendingRequest {
}
