package com.fentario.cags.store.android;

import android.content.Intent;

/**
 * A store back end, created by NativeInterface.init and driven by NativeInterface.
 */
public interface IStore {
	
	public void destroy();
	public void onStart();
	public void onResume();
	/**
	 * Returns true only when this store handled the result; false leaves it for other handlers.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	public boolean requestProductInfo(String sku);
	public boolean requestPurchase(String sku);
	public boolean restorePurchases();
	
}
