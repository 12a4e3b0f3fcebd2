// Stand-in for Google Play's in-app billing v3 service: signs purchases; unpaid unless a test pays.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import engine.Engine;
import java.security.*;
import java.util.*;

public class PlayBillingService extends IInAppBillingService.Stub {
	private PendingIntent buy;
	private KeyPair keys;
	private final ArrayList<String> paid = new ArrayList<>(), owned = new ArrayList<>(), sigs = new ArrayList<>();

	public static PlayBillingService register(Application app) throws Exception {
		PlayBillingService s = new PlayBillingService();
		s.keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		s.buy = PendingIntent.getActivity(app, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(bind.getPackage(), "Billing"), s);
		Engine.settings.put("publicKey", Base64.encodeToString(s.keys.getPublic().getEncoded(), Base64.NO_WRAP));
		return s;
	}

	/** Test only: pays the next purchase of sku. */
	public void pay(String sku) { paid.add(sku); }

	public Intent purchaseResult(String sku) throws Exception {
		if (!paid.remove(sku)) return new Intent().putExtra("RESPONSE_CODE", 6);
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(json(sku).getBytes("UTF-8"));
		owned.add(json(sku));
		String sig = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		sigs.add(sig);
		return new Intent().putExtra("INAPP_PURCHASE_DATA", json(sku)).putExtra("INAPP_DATA_SIGNATURE", sig);
	}

	/**
	 * Purchase data holds only productId; Play's purchase JSON also carries orderId, purchaseTime,
	 * purchaseToken and more.
	 */
	static String json(String sku) { return "{\"productId\":\"" + sku + "\"}"; }

	/**
	 * Only type "inapp" is supported here; Play also supports "subs".
	 */
	public int isBillingSupported(int api, String pkg, String type) { return "inapp".equals(type) ? 0 : 3; }

	public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", owned.contains(json(sku)) ? 7 : 0);
		b.putParcelable("BUY_INTENT", buy);
		return b;
	}

	/**
	 * Unlike Play, type and packageName are ignored, so a subs query also lists in-app purchases.
	 */
	public Bundle getPurchases(int api, String pkg, String type, String token) {
		int i = token == null ? 0 : Integer.parseInt(token), end = Math.min(i + 1, owned.size());
		Bundle b = new Bundle();
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.subList(i, end)));
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(sigs.subList(i, end)));
		if (end < owned.size()) b.putString("INAPP_CONTINUATION_TOKEN", "" + end);
		return b;
	}
}
