package com.fentario.cags.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class NativeInterface {

	public static boolean ForceFullVersion = false;

	private static final String NookRateMePrefix = "nookapps://details?ean=";

	/**
	 * Walks a fallback chain and never returns null or empty: secure ANDROID_ID first, then
	 * Build.DEVICE, MODEL and PRODUCT, and finally a fixed string.
	 */
	public static String getUniqueHardwareId() {
		String id = "";
		// First try to get the ANDROID_ID secure setting
		if (id == null || id.isEmpty()) {
			try {
				// Any Throwable is swallowed so a failing lookup only moves on to the next source.
				id = Settings.Secure.getString(net.sourceforge.valbero.android.NativeInterface.Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Throwable t) {
				// just catch it
			}
		}
		// ANDROID_ID had a error, try with the DEVICE string
		if (id == null || id.isEmpty()) {
			try {
				id = Build.DEVICE;
			} catch (Throwable t) {
				// just catch it
			}
		}
		// Then try with the MODEL string
		if (id == null || id.isEmpty()) {
			try {
				id = Build.MODEL;
			} catch (Throwable t) {
				// just catch it
			}
		}
		// Then try with the PRODUCT string
		if (id == null || id.isEmpty()) {
			try {
				id = Build.PRODUCT;
			} catch (Throwable t) {
				// just catch it
			}
		}
		// Last but not least, hardcode a string to return
		if (id == null || id.isEmpty()) {
			id = "android_unique_hardware_id";
		}
		return id;
	}
	
	public static void openUrl(String url) {
		Uri url_uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, url_uri);
		
		// URLs with this prefix get a shop action built from the URI host, with the EAN passed as
		// an extra instead of as intent data.
		if ( url.startsWith(NookRateMePrefix) ) {
			// replace removes every occurrence of the prefix, not just the leading one.
			String ean = url.replace(NookRateMePrefix, "");
			intent.setAction("com.bn.sdk.shop." + url_uri.getHost());
			intent.setData(null);
			intent.putExtra("product_details_ean", ean);
		}
		
		net.sourceforge.valbero.android.NativeInterface.Activity.startActivity(intent);
	}

}
