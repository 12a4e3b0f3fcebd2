// Stand-in for the Amazon in-app purchasing SDK's PurchaseUpdatesResponse: one page of the user's receipts.
package com.amazon.inapp.purchasing;

import java.util.List;

public final class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }
	private final List<Receipt> receipts;
	private final boolean more;
	private final Offset offset;
	PurchaseUpdatesResponse(List<Receipt> receipts, boolean more, Offset offset) {
		this.receipts = receipts;
		this.more = more;
		this.offset = offset;
	}
	/**
	 * Always SUCCESSFUL here; the SDK's response can also report FAILED.
	 */
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return PurchaseUpdatesRequestStatus.SUCCESSFUL; }
	public List<Receipt> getReceipts() { return receipts; }
	public boolean isMore() { return more; }
	public Offset getOffset() { return offset; }
}
