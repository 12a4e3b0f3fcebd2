package com.fentario.cags.store.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the INAPP_PURCHASE_DATA JSON that Google Play signed.
 */
public class Purchase {
	
	private final String sku;
	
	Purchase(String json) throws JSONException {
		// Only productId is kept; a missing or non-string productId throws JSONException.
		sku = new JSONObject(json).getString("productId");
	}
	
	public String getSku() { return sku; }
}
