// Stand-in for the Fortumo SDK's PaymentRequest.
package com.fortumo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PaymentRequest {
	private final Bundle extras;
	PaymentRequest(Bundle extras) { this.extras = extras; }
	public Intent toIntent(Context context) { return new Intent(context, PaymentActivity.class).putExtras(extras); }
}
