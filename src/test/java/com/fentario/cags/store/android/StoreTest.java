/*
 * Checks store selection and the purchase, cancel, failure and restore paths of StoreGooglePlay,
 * StoreAmazon and StoreNook behind the store NativeInterface. init passes the package name plus a
 * suffix, and the suffix picks the store: .amzn, .nook, or none for Google Play. Results are read
 * as callbacks in Engine.calls, while getEan and getPublicKey answer from Engine.settings. The
 * Google Play tests use PlayBillingService registered on the application. The Amazon and Nook
 * tests steer PurchasingManager.entitle and Fortumo.payNext.
 */
package com.fentario.cags.store.android;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.fentario.ktales.android.free.KingdomTales;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;

import engine.Engine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import start.PlayBillingService;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	KingdomTales activity;

	@Before public void setUp() throws Exception {
		Engine.reset();
		activity = Start.launch().get();
	}

	/**
	 * NativeInterface.Store is static. destroy drops it so the next init can choose a store again.
	 */
	@After public void tearDown() { NativeInterface.destroy(); }

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	void init(String suffix) {
		NativeInterface.init(activity, activity.getPackageName() + suffix);
		idle();
	}

	/**
	 * Waits in 50 ms steps and runs queued main-looper work between them, because a callback may
	 * depend on that work. Fails with the call text after 100 rounds.
	 */
	static void await(String call) throws Exception {
		for (int i = 0; !Engine.await(call, 50); i++) {
			assertTrue(call, i < 100);
			idle();
		}
	}

	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.contains(text)) return true;
		return false;
	}

	/**
	 * Returns the request code of the intent sender the store launched. The test hands that code
	 * back to onActivityResult with a result of its own.
	 */
	int googlePlayBuying(String sku) {
		assertTrue(NativeInterface.requestPurchase(sku));
		idle();
		return shadowOf(activity).getLastIntentSenderRequest().requestCode;
	}

	/**
	 * Runs the Fortumo payment screen from the intent the Nook store started. A back press cancels
	 * it, and resume lets it end by itself (unbilled here unless Fortumo.payNext came first). Its
	 * result then reaches the game activity through receiveResult.
	 */
	Intent nookBuy(String sku, boolean back) {
		assertTrue(NativeInterface.requestPurchase(sku));
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<PaymentActivity> pay = Robolectric.buildActivity(PaymentActivity.class, request).create().start();
		if (back) pay.get().onBackPressed(); else pay.resume();
		shadowOf(activity).receiveResult(request, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
		return request;
	}

	/**
	 * The first init wins: a second init without destroy keeps the Amazon store and logs that it
	 * already exists. After destroy, no store claims a result. StoreNook claims its RC_REQUEST but
	 * not code 1, and Google Play does not claim an OK result with a null intent.
	 */
	@Test public void initPicksOneStoreUntilDestroyAndTakesItsResults() {
		init(".amzn");
		IStore amazon = NativeInterface.Store;
		init(".nook");
		assertTrue(amazon instanceof StoreAmazon && amazon == NativeInterface.Store && logged("'Amazon Appstore' already exists"));
		NativeInterface.destroy();
		assertFalse(NativeInterface.onActivityResult(StoreNook.RC_REQUEST, RESULT_CANCELED, null));
		init(".nook");
		assertTrue(NativeInterface.Store instanceof StoreNook && NativeInterface.onActivityResult(StoreNook.RC_REQUEST, RESULT_CANCELED, null));
		assertFalse(NativeInterface.onActivityResult(1, RESULT_CANCELED, null));
		NativeInterface.destroy();
		init("");
		assertTrue(NativeInterface.Store instanceof StoreGooglePlay && !NativeInterface.onActivityResult(StoreGooglePlay.RC_REQUEST, RESULT_OK, null));
	}

	@Test public void googlePlayPurchasesAndRestores() throws Exception {
		PlayBillingService play = PlayBillingService.register(activity.getApplication());
		init("");
		play.pay("a");
		activity.onActivityResult(googlePlayBuying("a"), RESULT_OK, play.purchaseResult("a"));
		assertTrue(NativeInterface.requestPurchase("a"));
		activity.onActivityResult(googlePlayBuying("b"), RESULT_CANCELED, null);
		activity.onActivityResult(googlePlayBuying("b"), RESULT_OK, play.purchaseResult("b"));
		activity.onActivityResult(googlePlayBuying("b"), RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 3));
		play.pay("c");
		activity.onActivityResult(googlePlayBuying("c"), RESULT_OK, play.purchaseResult("c"));
		assertTrue(NativeInterface.restorePurchases());
		await("onRestoreComplete()");
		// Each paid purchase gives onPurchaseComplete, then onTransactionComplete. b is canceled
		// first, then fails with response 6 for an unpaid result, then fails for RESPONSE_CODE 3.
		// The restore lists the paid skus a and c with no transaction callbacks.
		assertEquals("[onPurchaseComplete(a), onTransactionComplete(), onPurchaseComplete(a), onTransactionComplete(), "
			+ "onPurchaseCanceled(b), onPurchaseFailed(b,Purchase failed: IabResult: Problem purchasing item. (response: 6)), "
			+ "onPurchaseFailed(b,Purchase failed: Billing API 3 not supported!), onPurchaseComplete(c), onTransactionComplete(), "
			+ "onPurchaseComplete(a), onPurchaseComplete(c), onRestoreComplete()]", Engine.calls.toString());
	}

	@Test public void googlePlayFailsWithoutServiceOrWithBadSignature() throws Exception {
		init("");
		assertFalse(NativeInterface.requestPurchase("a") || NativeInterface.restorePurchases());
		NativeInterface.destroy();
		PlayBillingService.register(activity.getApplication());
		// The key read after the first register is put back after the second. getPublicKey then
		// gives a key that does not match the purchases, so the purchase and the restore both fail
		// verification (-1003).
		String otherKey = Engine.settings.get("publicKey");
		PlayBillingService play = PlayBillingService.register(activity.getApplication());
		Engine.settings.put("publicKey", otherKey);
		init("");
		play.pay("a");
		activity.onActivityResult(googlePlayBuying("a"), RESULT_OK, play.purchaseResult("a"));
		assertTrue(NativeInterface.restorePurchases());
		await("onRestoreFailed(Restore failed: IabResult: Signature verification failed. (response: -1003))");
		assertEquals("onPurchaseFailed(a,Purchase failed: IabResult: Signature verification failed. (response: -1003))", Engine.calls.get(0));
	}

	/**
	 * Before a is entitled, its request reports a cancel; after entitle, it completes. The
	 * wrapping observer hands each response to the store twice, yet b completes once. The restore
	 * reports a, b and c, then onRestoreComplete.
	 */
	@Test public void amazonPurchasesAndRestoresInPages() {
		init(".amzn");
		assertTrue(NativeInterface.requestPurchase("a"));
		PurchasingManager.entitle("a");
		assertTrue(NativeInterface.requestPurchase("a"));
		idle();
		final StoreAmazon store = (StoreAmazon) NativeInterface.Store;
		PurchasingManager.registerObserver(new BasePurchasingObserver(activity) {
			@Override public void onPurchaseResponse(PurchaseResponse r) {
				store.onPurchaseResponse(r);
				store.onPurchaseResponse(r);
			}
		});
		PurchasingManager.entitle("b");
		assertTrue(NativeInterface.requestPurchase("b"));
		idle();
		PurchasingManager.registerObserver(store);
		PurchasingManager.entitle("c");
		assertTrue(NativeInterface.restorePurchases());
		idle();
		assertEquals("[onRestoreComplete(), onPurchaseCanceled(a), onPurchaseComplete(a), onTransactionComplete(), "
			+ "onPurchaseComplete(b), onTransactionComplete(), onPurchaseComplete(a), onPurchaseComplete(b), "
			+ "onPurchaseComplete(c), onRestoreComplete()]", Engine.calls.toString());
	}

	@Test public void nookPaysThroughFortumoAndRestores() {
		NativeInterface.setNookParameters("service", "appSecret", "secret", 7);
		init(".nook");
		// The last setNookParameters argument reaches the payment intent as the icon extra, 7
		// here. The first unbilled payment fails with "payment not billed", the back press
		// cancels, and after payNext the third payment completes. The restore's callbacks are
		// present without idling.
		assertEquals(7, nookBuy("a", false).getIntExtra("icon", 0));
		nookBuy("a", true);
		Fortumo.payNext();
		nookBuy("a", false);
		assertTrue(NativeInterface.restorePurchases());
		assertEquals("[onPurchaseFailed(a,Purchase failed: payment not billed.), onPurchaseCanceled(a), onPurchaseComplete(a), "
			+ "onTransactionComplete(), onPurchaseComplete(a), onRestoreComplete()]", Engine.calls.toString());
	}

	/**
	 * Parameter names must match whole (xk is not k). The bare k without a value is passed over,
	 * the value is percent-decoded, and a missing name gives null.
	 */
	@Test public void helpers() {
		init(".nook");
		assertEquals("2", NativeInterface.getQueryParameter("a?xk=1&k=2", "k"));
		assertEquals("a b", NativeInterface.getQueryParameter("a?k&k=a%20b", "k"));
		assertNull(NativeInterface.getQueryParameter("a?xk=1", "k"));
		assertEquals("google", NativeInterface.getMetaDataString("store"));
		assertNull(NativeInterface.getMetaDataString("missing"));
		assertTrue(NativeInterface.startIntentForUrl("nookapps://details?ean=1"));
		assertEquals("nookapps://details?ean=1", shadowOf(activity).getNextStartedActivity().getDataString());
		// Without an ean setting, a nookapps URL starts as a plain view of that URL. Once ean is
		// set, the shop-details action is used with the setting's 123, not the URL's 1, and with
		// no data.
		Engine.settings.put("ean", "123");
		NativeInterface.startIntentForUrl("nookapps://details?ean=1");
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details 123 null", shop.getAction() + " " + shop.getStringExtra("product_details_ean") + " " + shop.getData());
		// The given PendingIntent is started. checkBillingSupportedResponse logs the answer with
		// its reason.
		NativeInterface.buyPageIntentResponse(PendingIntent.getActivity(activity, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE), new Intent());
		assertEquals("buy", shadowOf(activity).getNextStartedActivity().getAction());
		NativeInterface.checkBillingSupportedResponse(false, "why");
		assertTrue(logged("Store supported: no; why"));
	}
}
