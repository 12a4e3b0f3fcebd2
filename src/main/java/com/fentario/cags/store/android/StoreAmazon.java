/*
 * Implements the store interface on the Amazon in-app purchasing SDK, which answers requests
 * through the observer callbacks overridden here. Construction registers a broadcast receiver and
 * this observer, then asks for the user id, and the user id reply starts a full restore. Replies
 * are matched to requests through a list of pending SKUs and a request id map. Each reply reaches
 * native code through NativeInterface.purchaseResponse or restoreResponse.
 */
package com.fentario.cags.store.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.ResponseReceiver;
import com.fentario.cags.store.android.Constants.PurchaseState;
import com.fentario.cags.store.android.Constants.RestoreState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreAmazon extends BasePurchasingObserver implements IStore {
	
	public static final String NAME = "Amazon Appstore";

	/**
	 * Holds SKUs with a purchase in flight; a SKU requested twice appears twice and is removed
	 * once per reply.
	 */
	private ArrayList<String> purchaseProductIds = new ArrayList<String>();
	private final ResponseReceiver responseReceiver = new ResponseReceiver();
	/**
	 * Supplies the SKU when a reply carries no receipt.
	 */
	private final Map<String, String> requestIdToProductIdMap = new HashMap<String, String>();
	
	public StoreAmazon() {
		// NativeInterface.Activity must already be set, as init does before it builds the store.
		super(NativeInterface.Activity);
		NativeInterface.Activity.registerReceiver(responseReceiver, new IntentFilter("com.amazon.inapp.purchasing.NOTIFY"));
		registerAsObserver();
		requestUserId();
	}
	
	protected void registerAsObserver() {
		PurchasingManager.registerObserver(this);
	}
	
	protected void requestUserId() {
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		if (isSandboxMode) Log.w(NAME, "sandbox mode");
	}
	
	@Override
	public void destroy() {
		NativeInterface.Activity.unregisterReceiver(responseReceiver);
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
		// nothing to do here
		return false;
	}
	
	@Override
	public boolean requestProductInfo(String sku) {
		return false;
	}
	
	@Override
	public boolean requestPurchase(String sku) {
		purchaseProductIds.add(sku);
		final String requestId = PurchasingManager.initiatePurchaseRequest(sku);
		requestIdToProductIdMap.put(requestId, sku);
		return true;
	}
	
	@Override
	public boolean restorePurchases() {
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		return true;
	}
	
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		// Any status other than SUCCESSFUL or ALREADY_ENTITLED, including a failure, is reported
		// as CANCELED.
		PurchaseState state = PurchaseState.CANCELED;
		switch (purchaseResponse.getPurchaseRequestStatus()) {
			case SUCCESSFUL:
			case ALREADY_ENTITLED: {
				state = PurchaseState.PURCHASED;
				break;
			}
			default: {
				break;
			}
		}
		String sku = null;
		if (purchaseResponse.getReceipt() != null) {
			sku = purchaseResponse.getReceipt().getSku();
		}
		else {
			sku = requestIdToProductIdMap.get(purchaseResponse.getRequestId());
		}
		// Replies for SKUs not in the pending list are dropped, so each requested purchase is
		// reported once; a purchase is followed by COMPLETE.
		if (sku != null && purchaseProductIds.contains(sku)) {
			purchaseProductIds.remove(sku);
			NativeInterface.purchaseResponse(state, sku);
			if (state == PurchaseState.PURCHASED) {
				NativeInterface.purchaseResponse(PurchaseState.COMPLETE, sku);
			}
		}
	}
	
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
				NativeInterface.purchaseResponse(PurchaseState.PURCHASED, receipt.getSku());
			}
			
			// Results come in pages: while more remain, the next page is requested from the
			// returned offset, and COMPLETE waits for the last page.
			if (purchaseUpdatesResponse.isMore()) {
				PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
				return;
			}
		}
		// This is also reached when the status is not SUCCESSFUL, so a failed restore is reported
		// as COMPLETE.
		NativeInterface.restoreResponse(RestoreState.COMPLETE);
	}
	
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		// The reply is not inspected; any user id response starts a restore from the beginning.
		restorePurchases();
	}
	
}
