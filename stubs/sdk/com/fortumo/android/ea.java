// Stands in for the Fortumo SDK's preferences helper (obfuscated name): saves an editor's changes.
package com.fortumo.android;

import android.content.SharedPreferences;

public final class ea {
	public static void a(SharedPreferences.Editor editor) { editor.commit(); }
}
