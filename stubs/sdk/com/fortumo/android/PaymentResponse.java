// Stand-in for the Fortumo SDK's PaymentResponse, read from a payment result or status broadcast.
package com.fortumo.android;

import android.content.Intent;

public class PaymentResponse {
	private final Intent data;
	public PaymentResponse(Intent data) { this.data = data; }
	public int getBillingStatus() { return data.getIntExtra("billingStatus", Fortumo.MESSAGE_STATUS_NOT_SENT); }
	public String getProductName() { return data.getStringExtra("productName"); }
	public String getServiceId() { return data.getStringExtra("serviceId"); }
	public String getMessageId() { return data.getStringExtra("messageId"); }
	public String getPaymentCode() { return data.getStringExtra("paymentCode"); }
	public String getPriceAmount() { return data.getStringExtra("priceAmount"); }
	public String getPriceCurrency() { return data.getStringExtra("priceCurrency"); }
	public String getCreditAmount() { return data.getStringExtra("creditAmount"); }
	public String getCreditName() { return data.getStringExtra("creditName"); }
	public String getSku() { return data.getStringExtra("sku"); }
	public String getUserId() { return data.getStringExtra("userId"); }
}
