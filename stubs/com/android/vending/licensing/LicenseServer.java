package com.android.vending.licensing;

/**
 * Stand-in for the store's licence server, which can't be had here. It refuses every check: with no
 * server and no key, nothing can be shown to be licensed. Nothing leaves the machine.
 */
public class LicenseServer {
	public static final int LICENSED = 0x0;
	public static final int NOT_LICENSED = 0x1;

	private boolean open = true;

	public int check(String resultKey, String packageName, String accountName, long timestamp, String signedData) {
		if (!open) {
			throw new IllegalStateException("connection closed");
		}
		return NOT_LICENSED;
	}

	public void close() {
		open = false;
	}
}
