// Stand-in for the Fortumo SDK's payment screen: on resume it bills if a test called Fortumo.payNext, else fails; back before that cancels.
package com.fortumo.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PaymentActivity extends Activity {
	private boolean done;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (done) return;
		// Bills or fails on the first resume with no user step, unlike the SDK's payment screen.
		answer(RESULT_OK, Fortumo.paid ? Fortumo.MESSAGE_STATUS_BILLED : Fortumo.MESSAGE_STATUS_FAILED);
		Fortumo.paid = false;
	}
	
	@Override
	public void onBackPressed() {
		if (!done) answer(RESULT_CANCELED, Fortumo.MESSAGE_STATUS_NOT_SENT);
	}
	
	private void answer(int resultCode, int status) {
		done = true;
		Intent request = getIntent();
		Intent data = new Intent().putExtras(request).putExtra("billingStatus", status);
		data.removeExtra("appSecret");
		data.removeExtra("com.fortumo.android.extra.UI_FINISH_KEY");
		if (status != Fortumo.MESSAGE_STATUS_NOT_SENT) {
			data.putExtra("messageId", UUID.randomUUID().toString());
			if (status == Fortumo.MESSAGE_STATUS_BILLED) Fortumo.record(request.getStringExtra("serviceId"), request.getStringExtra("appSecret"), data);
			sendBroadcast(new Intent("com.fortumo.android.PAYMENT_STATUS_CHANGED").putExtras(data), Fortumo.broadcastPermission);
		}
		if (Fortumo.logging) Log.d("Fortumo", "payment status " + status);
		String key = request.getStringExtra("com.fortumo.android.extra.UI_FINISH_KEY");
		if (key != null) getSharedPreferences("com.fortumo.android.PREFS", MODE_PRIVATE).edit().putBoolean(key, true).commit();
		setResult(resultCode, data);
		finish();
	}
}
