package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the store's in-app billing service, which can't be had here. It answers as the store
 * does for a user who has paid for nothing: billing is supported, nothing is owned, and every
 * purchase request ends not purchased (canceled). Only {@link #markPurchased}, which no app code
 * calls (a test's own call), makes an item owned. State changes follow each answer on the main
 * thread, as the store's notifications do. Nothing leaves the machine.
 */
public class MarketBillingService {
	public static final int RESULT_OK = 0;

	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;

	private static final Map<String, Long> ownedProductIds = new LinkedHashMap<String, Long>();

	/** Hears each change of an order's purchase state. */
	public interface Listener {
		void onPurchaseStateChanged(Order order);
	}

	public static class Order {
		public final String productId;
		public final int purchaseState;
		public final long purchaseTime;
		public final String developerPayload;

		Order(String productId, int purchaseState, long purchaseTime, String developerPayload) {
			this.productId = productId;
			this.purchaseState = purchaseState;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}
	}

	/** A test's own call: the store holds the item as bought by this user from now on. */
	public static void markPurchased(String productId) {
		synchronized (ownedProductIds) {
			if (!ownedProductIds.containsKey(productId)) {
				ownedProductIds.put(productId, System.currentTimeMillis());
			}
		}
	}

	private final Listener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MarketBillingService(Listener listener) {
		this.listener = listener;
	}

	public boolean checkBillingSupported() {
		return true;
	}

	/** No payment is taken here, so the order ends canceled. */
	public int requestPurchase(String productId, String developerPayload) {
		notifyState(new Order(productId, CANCELED, System.currentTimeMillis(), developerPayload));
		return RESULT_OK;
	}

	/** Reports every item the store holds as bought. */
	public int restoreTransactions() {
		synchronized (ownedProductIds) {
			for (Map.Entry<String, Long> owned : ownedProductIds.entrySet()) {
				notifyState(new Order(owned.getKey(), PURCHASED, owned.getValue(), null));
			}
		}
		return RESULT_OK;
	}

	private void notifyState(final Order order) {
		handler.post(() -> listener.onPurchaseStateChanged(order));
	}
}
