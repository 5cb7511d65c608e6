/*
 * Checked exception that AdsConfigReader throws when a marker line it seeks is absent from the
 * config.
 */
package com.ixneren.ads.lib;

public class AdsException extends Exception {
	public AdsException(String message) {
		super(message);
	}
}
