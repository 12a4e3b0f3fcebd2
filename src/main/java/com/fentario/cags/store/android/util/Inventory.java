package com.fentario.cags.store.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that Google Play reports as owned.
 */
public class Inventory {
	
	private final List<Purchase> purchases = new ArrayList<Purchase>();
	
	/**
	 * Duplicates are kept; purchases stay in the order they were added.
	 */
	void addPurchase(Purchase p) { purchases.add(p); }
	
	/**
	 * Returns a copy, so callers cannot change the stored list.
	 */
	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(purchases); }
}
