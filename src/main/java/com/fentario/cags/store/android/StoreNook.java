/*
 * Store back end built on Fortumo payments. requestPurchase remembers the SKU and starts a payment
 * activity built from NativeInterface's service id, secret and icon. onActivityResult reports that
 * SKU's outcome, and restorePurchases reports every billed entry in the purchase history, followed
 * by COMPLETE.
 */
package com.fentario.cags.store.android;

import android.app.Activity;
import android.content.Intent;

import com.fentario.cags.store.android.Constants.PurchaseState;
import com.fentario.cags.store.android.Constants.RestoreState;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;

/**
 * Nook Shop backend: purchases are Fortumo non-consumable payments for the service that
 * NativeInterface.setNookParameters kept.
 */
public class StoreNook implements IStore {
	
	/**
	 * The request code passed to startActivityForResult and checked in onActivityResult, so that
	 * this store handles only its own payment results.
	 */
	static final int RC_REQUEST = 1338;
	
	/**
	 * Holds only the most recently requested SKU; every purchaseResponse made from
	 * onActivityResult uses it.
	 */
	private String pendingSku = null;
	
	@Override
	public void destroy() {
		// nothing to do here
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
		if (requestCode != RC_REQUEST) return false;
		// Success needs RESULT_OK, a non-null Intent and a billed status; PURCHASED is then
		// reported before COMPLETE, both for the same SKU.
		if (resultCode == Activity.RESULT_OK && data != null && new PaymentResponse(data).getBillingStatus() == Fortumo.MESSAGE_STATUS_BILLED) {
			NativeInterface.purchaseResponse(PurchaseState.PURCHASED, pendingSku);
			NativeInterface.purchaseResponse(PurchaseState.COMPLETE, pendingSku);
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			NativeInterface.purchaseResponse(PurchaseState.CANCELED, pendingSku);
		}
		else {
			// Any other outcome, including RESULT_OK with a status other than billed, is reported
			// as FAILED.
			NativeInterface.purchaseResponse(PurchaseState.FAILED, pendingSku, "Purchase failed: payment not billed.");
		}
		return true;
	}
	
	@Override
	public boolean requestProductInfo(String sku) {
		// Product info lookups are not done for this store.
		return false;
	}
	
	@Override
	public boolean requestPurchase(String sku) {
		pendingSku = sku;
		PaymentRequestBuilder builder = new PaymentRequestBuilder();
		builder.setService(NativeInterface.NookServiceId, NativeInterface.NookAppSecret);
		builder.setProductName(sku);
		builder.setDisplayString(sku);
		builder.setConsumable(false);
		builder.setIcon(NativeInterface.NookIconId);
		NativeInterface.Activity.startActivityForResult(builder.build().toIntent(NativeInterface.Activity), RC_REQUEST);
		return true;
	}
	
	@Override
	public boolean restorePurchases() {
		// The history comes back synchronously on the calling thread; only billed entries are
		// reported, each under its product name.
		for (PaymentResponse p : Fortumo.getPurchaseHistory(NativeInterface.Activity, NativeInterface.NookServiceId, NativeInterface.NookAppSecret, 30000)) {
			if (p.getBillingStatus() == Fortumo.MESSAGE_STATUS_BILLED) {
				NativeInterface.purchaseResponse(PurchaseState.PURCHASED, p.getProductName());
			}
		}
		// COMPLETE follows even when the history is empty or holds no billed entry.
		NativeInterface.restoreResponse(RestoreState.COMPLETE);
		return true;
	}
}
