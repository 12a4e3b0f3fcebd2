// Stands in for the Fortumo SDK's string helper (obfuscated name): trims a name, null stays null.
package com.fortumo.android;

public final class ee {
	public static String a(String s) { return s == null ? null : s.trim(); }
}
