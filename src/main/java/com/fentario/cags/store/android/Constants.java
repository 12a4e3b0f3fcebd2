package com.fentario.cags.store.android;

/**
 * States that the stores report to native code through NativeInterface.
 */
public class Constants {
	
	/**
	 * A successful purchase is reported as PURCHASED followed by COMPLETE, as StoreNook does.
	 */
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED, FAILED, COMPLETE }
	
	public enum RestoreState { COMPLETE, ABORTED, ERROR }
	
}
