// Stands in for the Fortumo SDK's service status check (obfuscated name).
package com.fortumo.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ex {
	public static void a(Context context, fa request, ey callback) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		a.b().execute(() -> {
			NetworkInfo n = cm.getActiveNetworkInfo();
			callback.a(request, n != null && n.isConnected() ? 1 : 2);
		});
	}
}
