/*
 * Google Play in-app billing client for one-time items. startSetup binds the billing service and
 * reports whether version 3 is supported. launchPurchaseFlow opens the buy screen, and
 * handleActivityResult, fed the activity's results, checks the response and the signature before
 * returning a Purchase. queryInventoryAsync pages through owned purchases on a worker thread.
 * Every outcome reaches the caller as an IabResult. The other calls use the bound service, so
 * setup must have connected first.
 */
package com.fentario.cags.store.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of Google Play's in-app billing service, API version 3, for "inapp" items.
 */
public class IabHelper {
	
	/**
	 * Google Play's codes are zero or positive, while the helper's own codes are negative, so both
	 * kinds fit in the one IabResult response field.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	
	private final Context context;
	private final String publicKey;
	/**
	 * Bound to the main looper, so inventory results are posted back to the main thread whichever
	 * thread produced them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug = false;
	private ServiceConnection connection;
	/**
	 * volatile because the connection callbacks write it on the main thread while the inventory
	 * worker thread reads it.
	 */
	private volatile IInAppBillingService service;
	/**
	 * Together with purchaseListener, this describes the one purchase in progress;
	 * handleActivityResult accepts a result only when the code matches and the listener is set.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;
	
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
		this.publicKey = base64PublicKey;
	}
	
	public void enableDebugLogging(boolean enable) { debug = enable; }
	
	private IabResult result(int response, String message) {
		IabResult r = new IabResult(response, message);
		if (debug) Log.d("IabHelper", r.toString());
		return r;
	}
	
	public void startSetup(final OnIabSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult r;
				try {
					int code = service.isBillingSupported(3, context.getPackageName(), "inapp");
					r = result(code, code == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported.");
				} catch (RemoteException e) {
					r = result(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(r);
			}
			public void onServiceDisconnected(ComponentName name) { service = null; }
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// An empty query means nothing on the device answers the bind intent; a failed bind is
		// treated the same way, and connection is nulled so that dispose does not unbind.
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}
	
	/**
	 * Unbinds only if setup bound the service, and drops the pending listener so that a late
	 * activity result is refused by handleActivityResult.
	 */
	public void dispose() {
		if (connection != null) context.unbindService(connection);
		connection = null;
		service = null;
		purchaseListener = null;
	}
	
	/**
	 * A missing bundle or key counts as OK; any Number is read as an int, and anything else gives
	 * IABHELPER_BAD_RESPONSE. Example: an Integer 7 gives 7, while the String "7" gives -1002.
	 */
	static int getResponseCode(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o == null ? BILLING_RESPONSE_RESULT_OK : o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}
	
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult r;
		try {
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", extraData);
			int code = getResponseCode(buy);
			if (code == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pending = buy.getParcelable("BUY_INTENT");
				// Stored before the buy screen starts so that handleActivityResult can match the
				// result; on this path the listener is called later from there, not here.
				this.requestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			r = result(code, "Unable to buy item " + sku + ".");
		} catch (IntentSender.SendIntentException e) {
			purchaseListener = null;
			r = result(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			r = result(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
		}
		listener.onIabPurchaseFinished(r, null);
	}
	
	/**
	 * Checks run in order and the first match decides: cancel, any other non-OK result code, a
	 * non-OK response code, missing data, a bad signature, bad JSON. Example: RESULT_OK with
	 * RESPONSE_CODE 7 yields result 7, "Problem purchasing item.".
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before the listener runs, so a duplicate result is refused and a purchase
		// started by the listener keeps its own listener.
		purchaseListener = null;
		IabResult r;
		Purchase p = null;
		int code = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String sig = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode == Activity.RESULT_CANCELED) r = result(IABHELPER_USER_CANCELLED, "User canceled.");
		else if (resultCode != Activity.RESULT_OK) r = result(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		else if (code != BILLING_RESPONSE_RESULT_OK) r = result(code, "Problem purchasing item.");
		else if (json == null || sig == null) r = result(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchase data or signature.");
		else if (!verify(json, sig)) r = result(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		else {
			try {
				p = new Purchase(json);
				r = result(BILLING_RESPONSE_RESULT_OK, "Success.");
			} catch (JSONException e) {
				r = result(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(r, p);
		return true;
	}
	
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Each call starts a new thread so the blocking service calls stay off the caller's
		// thread; the Inventory goes to the listener even on failure and then holds whatever was
		// added before the failure.
		new Thread(new Runnable() { public void run() {
			final Inventory inv = new Inventory();
			IabResult r;
			try {
				r = queryPurchases(inv);
			} catch (RemoteException e) {
				r = result(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
			} catch (JSONException e) {
				r = result(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
			}
			final IabResult done = r;
			handler.post(new Runnable() { public void run() {
				listener.onQueryInventoryFinished(done, inv);
			}});
		}}).start();
	}
	
	/**
	 * Fetches pages until the continuation token is null or empty, and each page's data and
	 * signature lists must pair up by index. Example: a first page with three purchases and a
	 * token adds three, then fetches again with that token.
	 */
	private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String token = null;
		do {
			Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", token);
			int code = getResponseCode(owned);
			if (code != BILLING_RESPONSE_RESULT_OK) return result(code, "Error refreshing inventory (querying owned items).");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> sigs = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (data == null || sigs == null || data.size() != sigs.size()) return result(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			for (int i = 0; i < data.size(); i++) {
				// One bad signature stops the whole query, and the purchases added earlier stay in
				// inv.
				if (!verify(data.get(i), sigs.get(i))) return result(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
				inv.addPurchase(new Purchase(data.get(i)));
			}
			token = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (token != null && !token.isEmpty());
		return result(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}
	
	/**
	 * The key is base64-decoded and parsed as X.509 on every call; any exception, such as a
	 * malformed key or signature, is logged and counts as a failed verification.
	 */
	private boolean verify(String data, String signature) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			// The signature covers the JSON's UTF-8 bytes exactly as received, so the string must
			// not be reformatted before this check.
			s.update(data.getBytes("UTF-8"));
			return s.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("IabHelper", "Signature verification error: " + e);
			return false;
		}
	}
}
