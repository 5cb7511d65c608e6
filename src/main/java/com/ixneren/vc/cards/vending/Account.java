package com.ixneren.vc.cards.vending;

/**
 * The user's store account; name is null when the device has none.
 */
public class Account {
	public final String name;

	public Account(String name) {
		this.name = name;
	}
}
