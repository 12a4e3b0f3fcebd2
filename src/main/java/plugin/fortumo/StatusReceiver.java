/*
 * Turns each received Intent into a PaymentResult. The status callback gets every result, and the
 * payment callback gets one through LuaLoader.deliverPaymentResult.
 */
package plugin.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

/** Each status goes to the status callback; during a payment it is the result, delivered if the UI finished. */
class StatusReceiver extends BroadcastReceiver {
  private final LuaLoader loader;
  private final CoronaRuntimeTaskDispatcher dispatcher;

  StatusReceiver(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher) {
    this.loader = loader;
    this.dispatcher = dispatcher;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    PaymentResult result = new PaymentResult(intent);
    int ref = loader.statusCallbackRef;
    if (ref != -1) {
      dispatcher.send(runtime -> result.callback(loader, runtime.getLuaState(), ref));
    }
    if (loader.paymentInProgress) {
      // Kept so that PrefsChangeListener can deliver it if the payment UI finishes later.
      loader.pendingResult = result;
      // The UI has already finished, so nothing else will trigger delivery; false marks a status
      // that arrived after the UI.
      if (context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).getBoolean("plugin.fortumo.UI_STATE_CHANGE", false)) {
        loader.deliverPaymentResult(dispatcher, result, false);
      }
    }
  }
}
