// Stand-in for the Amazon in-app purchasing SDK's PurchasingManager, with a sandbox account that is unpaid unless a test calls entitle.
package com.amazon.inapp.purchasing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
	static final int PAGE_SIZE = 2;
	static final Map<String, Object> responses = new HashMap<String, Object>();
	static BasePurchasingObserver observer;
	static boolean available;
	private static final Set<String> entitled = new LinkedHashSet<String>(), delivered = new LinkedHashSet<String>();
	private static int lastId;
	
	/** Test only: the account pays for sku; its next purchase succeeds and it stays entitled. */
	public static synchronized void entitle(String sku) { entitled.add(sku); }
	
	/**
	 * Unlike the SDK, registering triggers no onSdkAvailable; ResponseReceiver reports it only
	 * with the first delivered response.
	 */
	public static void registerObserver(BasePurchasingObserver o) {
		observer = o;
		available = false;
	}
	
	private static synchronized String send(Object response, String requestId) {
		responses.put(requestId, response);
		observer.context.sendBroadcast(new Intent("com.amazon.inapp.purchasing.NOTIFY")
				.setPackage(observer.context.getPackageName()).putExtra("requestId", requestId));
		return requestId;
	}
	
	private static synchronized String nextId() { return "r" + (++lastId); }
	
	public static String initiateGetUserIdRequest() { return send(new GetUserIdResponse(), nextId()); }
	
	/**
	 * No purchase screen opens: an unentitled sku fails at once, and an entitled one succeeds,
	 * then reports ALREADY_ENTITLED.
	 */
	public static synchronized String initiatePurchaseRequest(String sku) {
		String id = nextId();
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		Receipt receipt = null;
		if (delivered.contains(sku)) status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		else if (entitled.contains(sku)) {
			delivered.add(sku);
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku);
		}
		return send(new PurchaseResponse(id, status, receipt), id);
	}
	
	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
		List<Receipt> page = new ArrayList<Receipt>();
		List<String> skus = new ArrayList<String>(entitled);
		int end = Math.min(offset.index + PAGE_SIZE, skus.size());
		for (int i = offset.index; i < end; i++) page.add(new Receipt(skus.get(i)));
		return send(new PurchaseUpdatesResponse(page, end < skus.size(), new Offset(end)), nextId());
	}
}
