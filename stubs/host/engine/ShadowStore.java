// Stand-in for the native engine's side of com.fentario.cags.store.android.NativeInterface.
package engine;

import com.fentario.cags.store.android.NativeInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeInterface.class)
public class ShadowStore {
	@Implementation protected static String getEan() { return Engine.settings.get("ean"); }
	@Implementation protected static String getPublicKey() { return Engine.settings.get("publicKey"); }
	@Implementation protected static void onPurchaseComplete(String sku) { Engine.record("onPurchaseComplete", sku); }
	@Implementation protected static void onPurchaseCanceled(String sku) { Engine.record("onPurchaseCanceled", sku); }
	@Implementation protected static void onPurchaseRefunded(String sku) { Engine.record("onPurchaseRefunded", sku); }
	@Implementation protected static void onPurchaseFailed(String sku, String error) { Engine.record("onPurchaseFailed", sku, error); }
	@Implementation protected static void onTransactionComplete() { Engine.record("onTransactionComplete"); }
	@Implementation protected static void onRestoreComplete() { Engine.record("onRestoreComplete"); }
	@Implementation protected static void onRestoreCanceled() { Engine.record("onRestoreCanceled"); }
	@Implementation protected static void onRestoreFailed(String error) { Engine.record("onRestoreFailed", error); }
}
