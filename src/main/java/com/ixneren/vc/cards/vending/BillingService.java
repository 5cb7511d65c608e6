package com.ixneren.vc.cards.vending;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;
import com.ixneren.common.android.AppInfo;

/**
 * Binds the store's billing service, asks whether billing is supported, sends purchase and
 * restore-transactions requests, and hands every answer on through VendingBridge. A purchased item
 * goes through the licence check first, so a purchase that the check refuses is not owned.
 */
public class BillingService extends Service implements MarketBillingService.Listener {
	/**
	 * These actions are private, so only the static helpers below can build requests this service
	 * acts on.
	 */
	private static final String ACTION_CHECK_BILLING_SUPPORTED = "com.ixneren.vc.cards.vending.CHECK_BILLING_SUPPORTED";
	private static final String ACTION_REQUEST_PURCHASE = "com.ixneren.vc.cards.vending.REQUEST_PURCHASE";
	private static final String ACTION_RESTORE_TRANSACTIONS = "com.ixneren.vc.cards.vending.RESTORE_TRANSACTIONS";

	private MarketBillingService market;

	/**
	 * Starts the service; with checkBillingSupported it asks the store whether billing is supported
	 * and VendingBridge tells the listener.
	 */
	public static void start(Context context, boolean checkBillingSupported) {
		Intent intent = new Intent(context, BillingService.class);
		if (checkBillingSupported) {
			intent.setAction(ACTION_CHECK_BILLING_SUPPORTED);
		}
		// Without an action, the service is only created: onStartCommand matches nothing and does
		// nothing.
		context.startService(intent);
	}

	public static void requestPurchase(Context context, String productId) {
		context.startService(new Intent(ACTION_REQUEST_PURCHASE, null, context, BillingService.class)
				.putExtra("product_id", productId));
	}

	public static void restoreTransactions(Context context) {
		context.startService(new Intent(ACTION_RESTORE_TRANSACTIONS, null, context, BillingService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		market = new MarketBillingService(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as no action.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_CHECK_BILLING_SUPPORTED.equals(action)) {
			VendingBridge.notifyState(market.checkBillingSupported());
		} else if (ACTION_REQUEST_PURCHASE.equals(action)) {
			PurchaseRequest request = new PurchaseRequest(intent.getStringExtra("product_id"));
			int responseCode = market.requestPurchase(request.productId, null);
			// The store's number indexes ResponseCode.values(), so the enum order must follow the
			// store's numbering. A number past the last constant throws
			// ArrayIndexOutOfBoundsException.
			VendingBridge.dispatchRequest(this, request, new VendingStatus(ResponseCode.values()[responseCode]));
		} else if (ACTION_RESTORE_TRANSACTIONS.equals(action)) {
			int responseCode = market.restoreTransactions();
			VendingBridge.dispatchRequest(this, new RestoreTransactionsRequest(),
					new VendingStatus(ResponseCode.values()[responseCode]));
		}
		// If the system kills the service, it is not restarted until the next startService.
		return START_NOT_STICKY;
	}

	/**
	 * A purchased item goes to the licence check as its package name, with its purchase time as the
	 * nonce and its payload as the signed data; other states are handed on at once.
	 */
	@Override
	public void onPurchaseStateChanged(MarketBillingService.Order order) {
		// The same indexing rule applies to PurchaseState: its order must match the store's
		// numbers.
		PurchaseState state = PurchaseState.values()[order.purchaseState];
		if (state == PurchaseState.PURCHASED) {
			// The owner email may be null, which gives an Account with a null name. The result
			// comes back only through onLicenseChecked.
			VendingBridge.checkLicenseAsync(this, new Account(AppInfo.getOwnerEmail(this)), order.productId,
					getPackageName(), order.purchaseTime, order.developerPayload);
		} else {
			// Canceled and refunded orders skip the licence check. Quantity is always 1 here and
			// the status always RESULT_OK.
			VendingBridge.dispatchResponse(this, new VendingResponse(state, order.productId, 1, order.purchaseTime,
					order.developerPayload), new VendingStatus(ResponseCode.RESULT_OK));
		}
	}
}
