// Stands in for the Fortumo SDK's service check request (obfuscated name).
package com.fortumo.android;

public final class fa {
	public final String a;
	public fa(String serviceId, String appSecret, int timeout) { a = serviceId; }
}
