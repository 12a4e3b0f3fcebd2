// Stand-in for the Amazon in-app purchasing SDK's Receipt.
package com.amazon.inapp.purchasing;

/**
 * Holds only the sku; the SDK's receipt also gives the item type and purchase token.
 */
public final class Receipt {
	private final String sku;
	Receipt(String sku) { this.sku = sku; }
	public String getSku() { return sku; }
}
