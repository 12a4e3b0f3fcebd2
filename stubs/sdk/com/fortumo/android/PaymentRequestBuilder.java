// Stand-in for the Fortumo SDK's PaymentRequestBuilder.
package com.fortumo.android;

import android.os.Bundle;

public class PaymentRequestBuilder {
	private final Bundle extras = new Bundle();
	public PaymentRequestBuilder setService(String serviceId, String appSecret) {
		extras.putString("serviceId", serviceId);
		extras.putString("appSecret", appSecret);
		return this;
	}
	public PaymentRequestBuilder setProductName(String name) { extras.putString("productName", name); return this; }
	public PaymentRequestBuilder setConsumable(boolean consumable) { extras.putBoolean("consumable", consumable); return this; }
	public PaymentRequestBuilder setDisplayString(String text) { extras.putString("displayString", text); return this; }
	public PaymentRequestBuilder setCreditsMultiplier(double m) { extras.putDouble("creditsMultiplier", m); return this; }
	public PaymentRequestBuilder setIcon(int icon) { extras.putInt("icon", icon); return this; }
	public PaymentRequestBuilder setPriceAmount(String amount) { extras.putString("priceAmount", amount); return this; }
	public PaymentRequestBuilder setPriceCurrency(String currency) { extras.putString("priceCurrency", currency); return this; }
	public PaymentRequest build() { return new PaymentRequest(new Bundle(extras)); }
}
