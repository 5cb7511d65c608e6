/*
 * Drives BillingService and VendingBridge under Robolectric and records, through a
 * PurchaseObserver, which callbacks reach the app. Each billing call starts the service with an
 * intent. runStartedService feeds that intent to a built service and then idles the main looper,
 * so posted callbacks are recorded before any assertion. The licence check runs off the test
 * thread, so tests wait on a latch before reading its result.
 */
package com.ixneren.vc.cards.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.android.vending.licensing.LicenseServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
	/** Writes down every callback as one line. */
	static class RecordingObserver extends PurchaseObserver {
		/**
		 * Callbacks are kept as text in arrival order, so a test can compare the whole sequence
		 * with one toString string.
		 */
		final List<String> heard = new ArrayList<String>();
		/**
		 * Counts down only after the first licence callback has been passed on to the superclass,
		 * letting a test block until the check, which runs on another thread, has finished.
		 */
		final CountDownLatch licenceChecked = new CountDownLatch(1);
		Thread licenceThread;
		/**
		 * -1 matches neither LICENSED (0) nor NOT_LICENSED (1), so an unchanged value shows that
		 * no check arrived.
		 */
		int licenceResult = -1;

		RecordingObserver(Activity activity) {
			super(activity, new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onBillingSupported(boolean supported) {
			heard.add("supported " + supported);
		}

		@Override
		public void onPurchaseStateChange(PurchaseState state, String itemId, int quantity, long purchaseTime, String developerPayload) {
			heard.add(state + " " + itemId);
		}

		@Override
		public void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode) {
			heard.add("purchase request " + request.productId + " " + responseCode);
		}

		@Override
		public void onRestoreTransactionsResponse(RestoreTransactionsRequest request, ResponseCode responseCode) {
			heard.add("restore " + responseCode);
		}

		@Override
		public void onLicenseChecked(Account account, String packageName, int result, long timestamp, String signedData) {
			licenceThread = Thread.currentThread();
			licenceResult = result;
			super.onLicenseChecked(account, packageName, result, timestamp, signedData);
			licenceChecked.countDown();
		}
	}

	private Application app;
	private RecordingObserver observer;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		observer = new RecordingObserver(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void tearDown() {
		// Drops this test's observer from VendingBridge so it does not hear callbacks from later
		// tests.
		VendingBridge.clearListener(observer);
	}

	/** Runs the service for the intent the app's call started, then the answers posted to the main thread. */
	private void runStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(BillingService.class, started).create().startCommand(0, 1);
		// Idling runs the purchase-state changes posted to the main looper; without it the
		// CANCELED entry in purchaseRequestEndsUnpaid would be missing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startChecksBillingSupportAndTellsTheObserver() {
		BillingService.start(app, true);
		runStartedService();

		assertEquals("[supported true]", observer.heard.toString());
	}

	@Test
	public void purchaseRequestEndsUnpaid() {
		BillingService.requestPurchase(app, "template.priced");
		runStartedService();

		// The request itself is answered RESULT_OK, yet the item ends CANCELED because no payment
		// is taken.
		assertEquals("[purchase request template.priced RESULT_OK, CANCELED template.priced]", observer.heard.toString());
	}

	@Test
	public void restoreTransactionsOwnsNothingEvenWhatTheStoreHoldsAsBought() throws Exception {
		BillingService.restoreTransactions(app);
		runStartedService();
		assertEquals("[restore RESULT_OK]", observer.heard.toString());

		MarketBillingService.markPurchased("template.bought");
		BillingService.restoreTransactions(app);
		runStartedService();
		// The second restore reports template.bought as purchased, and the test expects this to
		// lead to a licence check on another thread; the idle that follows runs whatever that
		// check posted back to the main looper.
		assertTrue(observer.licenceChecked.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		// The refused check is why no PURCHASED entry for template.bought appears in heard, only
		// the two restore responses.
		assertEquals(LicenseServer.NOT_LICENSED, observer.licenceResult);
		assertEquals("[restore RESULT_OK, restore RESULT_OK]", observer.heard.toString());
	}

	@Test
	public void licenceCheckReachesTheListenerOnItsOwnThreadWithTheRefusal() throws Exception {
		VendingBridge.checkLicenseAsync(app, new Account(null), "template.bought", app.getPackageName(), 1L, "payload");

		assertTrue(observer.licenceChecked.await(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), observer.licenceThread);
		assertEquals(LicenseServer.NOT_LICENSED, observer.licenceResult);
	}
}
