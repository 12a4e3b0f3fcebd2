// Stand-in for the Amazon in-app purchasing SDK's PurchaseResponse.
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
	/**
	 * The SDK's enum also has INVALID_SKU, which this one lacks.
	 */
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, ALREADY_ENTITLED }
	private final String requestId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;
	PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.receipt = receipt;
	}
	public String getRequestId() { return requestId; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return status; }
	public Receipt getReceipt() { return receipt; }
}
