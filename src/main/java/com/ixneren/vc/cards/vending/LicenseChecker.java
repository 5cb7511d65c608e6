package com.ixneren.vc.cards.vending;

import android.content.Context;

import com.android.vending.licensing.LicenseServer;

/**
 * Asks the store's licence server whether an account holds a licence; close it once done.
 */
class LicenseChecker {
	private final LicenseServer server;

	LicenseChecker(Context context) {
		server = new LicenseServer();
	}

	/**
	 * Answers the server's result code, LicenseServer.LICENSED when allowed.
	 */
	int check(String resultKey, String packageName, Account account, long timestamp, String signedData) {
		// The account must not be null, because its name is read here. The name itself may be
		// null.
		return server.check(resultKey, packageName, account.name, timestamp, signedData);
	}

	void close() {
		// Call this once after the last check.
		server.close();
	}
}
