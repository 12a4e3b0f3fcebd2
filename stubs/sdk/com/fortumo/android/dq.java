// Stands in for the Fortumo SDK's logger (obfuscated name): logs only while logging is enabled.
package com.fortumo.android;

import android.util.Log;

public final class dq {
	public static void a(String message) { if (Fortumo.logging) Log.d("Fortumo", message); }
	public static void b(String message) { if (Fortumo.logging) Log.w("Fortumo", message); }
}
