// Stand-in for the Amazon in-app purchasing SDK's ResponseReceiver: NOTIFY broadcasts to the observer.
package com.amazon.inapp.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ResponseReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Object r = PurchasingManager.responses.remove(intent.getStringExtra("requestId"));
		BasePurchasingObserver o = PurchasingManager.observer;
		if (r == null || o == null) return;
		if (!PurchasingManager.available) {
			PurchasingManager.available = true;
			// Always reports sandbox mode; the SDK does so only under its tester.
			o.onSdkAvailable(true);
		}
		if (r instanceof GetUserIdResponse) o.onGetUserIdResponse((GetUserIdResponse) r);
		else if (r instanceof PurchaseResponse) o.onPurchaseResponse((PurchaseResponse) r);
		else o.onPurchaseUpdatesResponse((PurchaseUpdatesResponse) r);
	}
}
