package com.fentario.cags.store.android.util;

/**
 * Outcome of an in-app billing operation: a Google Play response code or an IABHELPER_* code.
 */
public class IabResult {
	
	private final int response;
	private final String message;
	
	public IabResult(int response, String message) {
		this.response = response;
		// The code is appended to the message, e.g. "Success. (response: 0)".
		this.message = message + " (response: " + response + ")";
	}
	
	public int getResponse() { return response; }
	/**
	 * Only code 0 counts as success; every negative helper code is a failure.
	 */
	public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public String toString() { return "IabResult: " + message; }
}
