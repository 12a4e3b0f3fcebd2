/*
 * Implements the store interface on the IabHelper wrapper for Google Play billing. The helper is
 * set up asynchronously in the constructor, and purchase and restore requests return false until
 * setup has succeeded. Each request is posted to the UI thread and returns true once queued. Its
 * result comes later through a listener that maps helper response codes to PurchaseState or
 * RestoreState calls on NativeInterface, and purchase results reach the helper through
 * onActivityResult, which NativeInterface.onActivityResult forwards.
 */
package com.fentario.cags.store.android;

import android.content.Intent;
import android.util.Log;

import com.fentario.cags.store.android.Constants.PurchaseState;
import com.fentario.cags.store.android.Constants.RestoreState;
import com.fentario.cags.store.android.util.IabHelper;
import com.fentario.cags.store.android.util.IabResult;
import com.fentario.cags.store.android.util.Inventory;
import com.fentario.cags.store.android.util.Purchase;

import java.util.List;

public class StoreGooglePlay implements IStore {

	public static final String NAME = "Google Play Store";
	
	protected IabHelper helper = null;
	
	/**
	 * This is the request code for the purchase flow; handleActivityResult uses it to recognise
	 * the matching result.
	 */
	static final int RC_REQUEST = 1337;
	
	/**
	 * True only after setup succeeds; it stays false on failure, so requests are refused.
	 */
	protected boolean running = false;
	
	public StoreGooglePlay() {
		// initialize class
		helper = new IabHelper(NativeInterface.Activity, NativeInterface.getPublicKey());
		helper.enableDebugLogging(false);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				running = result.isSuccess();
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(NAME, "Could not set up Store Manager: " + result);
				}
			}
		});
	}
	
	@Override
	public void destroy() {
		if (helper != null) {
			helper.dispose();
			// Once the helper is cleared, onActivityResult returns false.
			helper = null;
		}
	}
	
	@Override
	public void onStart() {
		// nothing to do here
	}
	
	@Override
	public void onResume() {
		// nothing to do here
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return (helper != null && helper.handleActivityResult(requestCode, resultCode, data));
	}
	
	@Override
	public boolean requestProductInfo(String sku) {
		return false;
	}
	
	@Override
	public boolean requestPurchase(final String productId) {
		if (!running) return false;
		NativeInterface.Activity.runOnUiThread(new Runnable() { public void run() {
			helper.launchPurchaseFlow(NativeInterface.Activity, productId, RC_REQUEST,
					new IabHelper.OnIabPurchaseFinishedListener() {
	            
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					switch (result.getResponse()) {
						case IabHelper.BILLING_RESPONSE_RESULT_OK: {
							// A new purchase reports the SKU from the returned Purchase, followed
							// by COMPLETE.
							NativeInterface.purchaseResponse(PurchaseState.PURCHASED, purchase.getSku());
							NativeInterface.purchaseResponse(PurchaseState.COMPLETE, purchase.getSku());
							break;
						}
						case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: {
							// An owned item counts as purchased, with the requested product id as
							// its SKU.
							NativeInterface.purchaseResponse(PurchaseState.PURCHASED, productId);
							NativeInterface.purchaseResponse(PurchaseState.COMPLETE, productId);
							break;
						}
						case IabHelper.IABHELPER_USER_CANCELLED: {
							NativeInterface.purchaseResponse(PurchaseState.CANCELED, productId);
							break;
						}
						// Billing unavailable and every other code map to FAILED, each with its
						// own message.
						case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: {
							NativeInterface.purchaseResponse(PurchaseState.FAILED, productId, "Purchase failed: Billing API 3 not supported!");
							break;
						}
						default: {
							NativeInterface.purchaseResponse(PurchaseState.FAILED, productId, "Purchase failed: " + result.toString());
							break;
						}
					}
				}
			}, "");
		}});
		return true;
	}
	
	@Override
	public boolean restorePurchases() {
		if (!running) return false;
		NativeInterface.Activity.runOnUiThread(new Runnable() { public void run() {
			helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					switch (result.getResponse()) {
						case IabHelper.BILLING_RESPONSE_RESULT_OK: {
							// Each owned purchase is reported as PURCHASED before the restore is
							// marked COMPLETE; when nothing is owned, only COMPLETE is sent.
							List<Purchase> purchases = inventory.getAllPurchases();
							for (Purchase p : purchases) {
								NativeInterface.purchaseResponse(PurchaseState.PURCHASED, p.getSku());
							}
							NativeInterface.restoreResponse(RestoreState.COMPLETE);
							break;
						}
						case IabHelper.IABHELPER_USER_CANCELLED: {
							NativeInterface.restoreResponse(RestoreState.ABORTED, "Restore aborted: " + result.toString());
							break;
						}
						default: {
							NativeInterface.restoreResponse(RestoreState.ERROR, "Restore failed: " + result.toString());
							break;
						}
					}
				}
			});
		}});
		return true;
	}
}
