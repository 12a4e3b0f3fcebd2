/*
 * Picks one in-app store backend from the package prefix and routes native purchase and restore
 * calls to it, then turns the backend's PurchaseState and RestoreState results back into native
 * callbacks. Activity, Store and startIntentSender are static state shared by every call: init
 * fills them once, and destroy clears them so init can run again. Activity is assigned before any
 * store is built because the store constructors read it. Helpers for buy-page intents, query
 * parameters, manifest meta-data and store URLs round out the class.
 */
package com.fentario.cags.store.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.fentario.cags.store.android.Constants.PurchaseState;
import com.fentario.cags.store.android.Constants.RestoreState;

import java.lang.reflect.Method;

public class NativeInterface {
	
	/**
	 * Looked up once in init through reflection; if the lookup fails it stays null and
	 * buyPageIntentResponse falls back to PendingIntent.send.
	 */
	private static Method startIntentSender = null;
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
		IntentSender.class, Intent.class, int.class, int.class, int.class
	};
	
	public static int NookIconId = 0;
	public static String NookServiceId;
	public static String NookAppSecret;
	public static String NookSecret;
	
	public static String StoreName;
	public static Activity Activity = null;
	public static IStore Store = null;

	public static void init(Activity activity, String prefix) {
		// A second init while a store exists only logs a warning and keeps the first store and
		// activity.
		if ( Store != null ) {
			Log.w("store", "[store] Unable to create Store Manager, '" + StoreName + "' already exists.");
			return;
		}
		Activity = activity;
		try {
			startIntentSender =
				Activity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
		} catch (SecurityException e) {
			Log.w("store", "[store] SecurityException occured on getting method startIntentSender.");
		} catch (NoSuchMethodException e) {
			Log.w("store", "[store] NoSuchMethodException occured on getting method startIntentSender.");
		}
		Log.i("store", "[store] Creating store for prefix: " + prefix);
		StoreName = "";
		// The substring checks run in order, so a prefix holding both ".amzn" and ".nook" selects
		// Amazon, and any other prefix falls through to Google Play.
		if (prefix.contains(".amzn")) {
			StoreName = StoreAmazon.NAME;
			Store = new StoreAmazon();
		}
		else if (prefix.contains(".nook")) {
			StoreName = "Nook Shop";
			Store = new StoreNook();
		}
		else {
			StoreName = StoreGooglePlay.NAME;
			Store = new StoreGooglePlay();
		}
		Log.i("store", "[store] Created store: " + StoreName);
	}
	
	public static void destroy() {
		if (Store != null) {
			Store.destroy();
			Activity = null;
			Store = null;
			startIntentSender = null;
			StoreName = "";
		}
	}
	
	public static void onStart() {
		if (Store != null) {
			Store.onStart();
		}
	}
	
	public static void onResume() {
		if (Store != null) {
			Store.onResume();
		}
	}
	
	/**
	 * Only stores the values in static fields; nothing here checks or forwards them.
	 */
	public static void setNookParameters(String id, String app_secret, String secret, int icon_id) {
		NookServiceId = id;
		NookAppSecret = app_secret;
		NookSecret = secret;
		NookIconId = icon_id;
	}
	
	public static void checkBillingSupportedResponse(boolean supported, String msg) {
		Log.i("store", "[store] Store supported: " + (supported ? "yes; " : "no; ") + msg);
	}
	
	public static boolean requestProductInfo(String sku) {
		return Store.requestProductInfo(sku);
	}
	
	public static boolean requestPurchase(String sku) {
		return Store.requestPurchase(sku);
	}
	
	public static boolean restorePurchases() {
		return Store.restorePurchases();
	}
	
	public static void buyPageIntentResponse(PendingIntent purchase_intent, Intent intent) {
		if (startIntentSender != null) {
			try {
				// Arguments match Activity.startIntentSender(IntentSender, Intent, flagsMask,
				// flagsValues, extraFlags), with all three flag values set to zero.
				Object[] _start_intent_sender_args = new Object[] {
					purchase_intent.getIntentSender(),
					intent,
					Integer.valueOf(0),
					Integer.valueOf(0),
					Integer.valueOf(0)
				};
				startIntentSender.invoke(Activity, _start_intent_sender_args);
			} catch (Exception e) {
				Log.e("store", "[store] Error starting activity.", e);
			}
		}
		else {
			try {
				// Used when the reflective method is absent: the pending intent is sent with code
				// 0 and the given intent as fill-in.
				purchase_intent.send(Activity, 0, intent);
			} catch (final PendingIntent.CanceledException e) {
				Log.e("store", "[store] Error starting activity.", e);
			}
		}
	}
	
	public static native String getEan();
	
	public static native String getPublicKey();
	
	public static void purchaseResponse(PurchaseState state, String sku) {
		purchaseResponse(state, sku, "");
	}
	public static void purchaseResponse(PurchaseState state, String sku, String error) {
		// States without a case here are ignored.
		switch (state) {
			case PURCHASED: { onPurchaseComplete(sku);   break; }
			case CANCELED:  { onPurchaseCanceled(sku);   break; }
			case REFUNDED:  { onPurchaseRefunded(sku);   break; }
			case FAILED:    { onPurchaseFailed(sku, error);   break; }
			case COMPLETE:  { onTransactionComplete();             break; }
			default:        {                                      break; }
		}
	}
	public static native void onPurchaseComplete(String sku);
	public static native void onPurchaseCanceled(String sku);
	public static native void onPurchaseRefunded(String sku);
	public static native void onPurchaseFailed(String sku, String error);
	public static native void onTransactionComplete();
	
	public static void restoreResponse(RestoreState state) {
		restoreResponse(state, "");
	}
	public static void restoreResponse(RestoreState state, String error) {
		switch (state) {
			case COMPLETE:  { onRestoreComplete();        break; }
			case ABORTED:   { onRestoreCanceled();        break; }
			case ERROR:     { onRestoreFailed(error);     break; }
			default:        {                             break; }
		}
	}
	public static native void onRestoreComplete();
	public static native void onRestoreCanceled();
	public static native void onRestoreFailed(String error);
	
	/**
	 * Returns the decoded value of the first key that starts the query or follows '&' and is
	 * directly followed by '='. Example: for "a?mykey=1&key=v%20w" and "key", the hit at index 2
	 * inside "mykey" follows 'y' and is skipped; the hit at index 8 follows '&', and "v%20w"
	 * decodes to "v w". It returns null when there is no '?' or no matching key.
	 */
	public static String getQueryParameter(String url, String parameter) {
		int queryIndex = url.indexOf('?');
		if (queryIndex == -1) return null;
		String query = url.substring(queryIndex + 1);
		// The key is percent-encoded first so it matches its encoded form in the query.
		String SearchTerm = Uri.encode(parameter, null);
		int endOfParameter, startOfParameter, equalsIndex;
		int SearchTermLength = SearchTerm.length();
		// This is the last start index that still leaves room for the key plus its '='.
		int SearchEndPosition = query.length() - (SearchTermLength + 1);
		int i = 0;
		while (i <= SearchEndPosition) {
			startOfParameter = query.indexOf(SearchTerm, i);
			if (startOfParameter == -1) return null;
			equalsIndex = startOfParameter + SearchTermLength;
			if (equalsIndex >= query.length())  return null;
			if (query.charAt(equalsIndex) != '=') {
				i = equalsIndex + 1;
				continue;
			}
			// the key must start the query or follow a '&'
			if ((startOfParameter != 0) && (query.charAt(startOfParameter - 1) != '&')) {
				i = equalsIndex + 1;
				continue;
			}
			// A value runs to the next '&' or to the end of the query; an empty value yields an
			// empty string.
			endOfParameter = query.indexOf('&', equalsIndex);
			if (endOfParameter == -1) {
				endOfParameter = query.length();
			}
			return Uri.decode(query.substring(equalsIndex + 1, endOfParameter));
		}
		return null;
	}
	
	public static String getMetaDataString(String key) {
		try {
			// Reads the meta-data of the component that launched the current activity. Any stored
			// type comes back through toString, and each failure path logs and returns null.
			ActivityInfo app_info = Activity.getPackageManager().getActivityInfo(Activity.getIntent().getComponent(), PackageManager.GET_META_DATA);
			if (app_info.metaData != null) {
				Object value = app_info.metaData.get(key);
				if (value != null) {
					return value.toString();
				}
				else {
					Log.e("store", "[store] Could not find key: " + key);
				}
			}
			else {
				Log.e("store", "[store] Could not find metadata for key: " + key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("store", "[store] NameNotFoundException for: " + key);
		}
		return null;
	}
	
	public static boolean startIntentForUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		String ean = getEan();
		// A non-empty EAN from native code turns the plain VIEW intent into a shop action named
		// after the URL host, with no data and the EAN as an extra; otherwise the URL opens as is.
		if ( ean != null && !ean.isEmpty() ) {
			intent.setAction("com.bn.sdk.shop." + uri.getHost());
			intent.setData(null);
			intent.putExtra("product_details_ean", ean);
		}
		Activity.startActivity(intent);
		return true;
	}
	
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false when no store exists, so the caller can handle the result itself.
		return (Store != null && Store.onActivityResult(requestCode, resultCode, data));
	}
}
