/*
 * Selects whether a contact suggestion is rendered as just the number or as a name plus address.
 */
package com.ixneren.common.android;

public enum AddressFormat {
	NUMBER_ONLY,
	COMPLETE_ADDRESS,
}
