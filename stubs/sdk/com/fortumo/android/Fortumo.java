// Stand-in for the Fortumo SDK's Fortumo class; payments stay unpaid unless a test calls payNext.
package com.fortumo.android;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fortumo {
	public static final int MESSAGE_STATUS_NOT_SENT = 0, MESSAGE_STATUS_PENDING = 1, MESSAGE_STATUS_BILLED = 2,
		MESSAGE_STATUS_FAILED = 3, MESSAGE_STATUS_USE_ALTERNATIVE_METHOD = 4;
	static String broadcastPermission;
	static boolean logging, paid;
	private static final Map<String, List<Intent>> billed = new HashMap<String, List<Intent>>();
	
	public static void enablePaymentBroadcast(Context context, String permission) { broadcastPermission = permission; }
	public static void setLoggingEnabled(boolean enabled) { logging = enabled; }
	/** Test only: the next payment screen bills. */
	public static void payNext() { paid = true; }
	
	static synchronized void record(String serviceId, String appSecret, Intent response) {
		billed.computeIfAbsent(serviceId + "\n" + appSecret, k -> new ArrayList<Intent>()).add(response);
	}
	
	/**
	 * maxTime, a wait limit in the SDK, is ignored; history is only what this process billed.
	 */
	public static synchronized List<PaymentResponse> getPurchaseHistory(Context context, String serviceId, String appSecret, long maxTime) {
		List<PaymentResponse> history = new ArrayList<PaymentResponse>();
		List<Intent> list = billed.get(serviceId + "\n" + appSecret);
		if (list != null) for (Intent i : list) history.add(new PaymentResponse(i));
		return history;
	}
	
	public static int getNonConsumablePaymentStatus(Context context, String serviceId, String appSecret, String productName) {
		for (PaymentResponse r : getPurchaseHistory(context, serviceId, appSecret, 0)) {
			if (productName.equals(r.getProductName())) return MESSAGE_STATUS_BILLED;
		}
		return MESSAGE_STATUS_NOT_SENT;
	}
}
