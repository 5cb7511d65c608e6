/*
 * Runs one license check off the calling thread. run builds a LicenseChecker, passes it the stored
 * fields and closes it. It then reports the result, with the original account, package name,
 * timestamp and signed data, to the VendingBridge listener.
 */
package com.ixneren.vc.cards.vending;

import android.content.Context;

class LicenseCheckTask implements Runnable {
	private final Account account;
	private final long timestamp;
	private final String signedData;
	private final Context context;
	private final String packageName;
	private final String resultKey;

	LicenseCheckTask(Context context, String resultKey, String packageName, Account account, long timestamp, String signedData) {
		this.context = context;
		this.resultKey = resultKey;
		this.packageName = packageName;
		this.account = account;
		this.timestamp = timestamp;
		this.signedData = signedData;
	}

	@Override
	public void run() {
		LicenseChecker checker = new LicenseChecker(context);
		int result = checker.check(resultKey, packageName, account, timestamp, signedData);
		checker.close();
		// Holding the VendingBridge class lock stops setListener and clearListener from swapping
		// the listener between the null test and the callback.
		synchronized (VendingBridge.class) {
			if (VendingBridge.listener!=null) {
				VendingBridge.listener.onLicenseChecked(account, packageName, result, timestamp, signedData);
			}
		}
	}
}
