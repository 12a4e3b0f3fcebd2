/*
 * Worker thread for one payment check: it asks Fortumo for the non-consumable status of
 * productName under the given service, then queues the Lua callback on the runtime.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.Fortumo;
import com.naef.jnlua.LuaState;

/** Calls the Lua callback with a non-consumable product's payment status, then frees its reference. */
class VerifyPaymentThread extends Thread {
  private final LuaLoader loader;
  private final String serviceId;
  private final String appSecret;
  private final String productName;
  private final int callbackRef;
  private final CoronaRuntimeTaskDispatcher dispatcher;

  VerifyPaymentThread(LuaLoader loader, String serviceId, String appSecret, String productName, int callbackRef, CoronaRuntimeTaskDispatcher dispatcher) {
    this.loader = loader;
    this.serviceId = serviceId;
    this.appSecret = appSecret;
    this.productName = productName;
    this.callbackRef = callbackRef;
    this.dispatcher = dispatcher;
  }

  @Override
  public void run() {
    // Runs on this thread even when no callback was given; in that case the result is discarded.
    int status = Fortumo.getNonConsumablePaymentStatus(loader.activity, serviceId, appSecret, productName);
    if (callbackRef == -1) {
      return;
    }
    dispatcher.send(runtime -> {
      LuaState L = runtime.getLuaState();
      L.rawGet(LuaState.REGISTRYINDEX, callbackRef);
      // Only the status, product name and service id are known, so every other field of the table
      // is passed as null.
      loader.pushBillingStatusTable(L, status, null, null, null, null, null, null, productName, null, serviceId, null);
      L.call(1, 0);
      // The reference is released after the call, so each thread uses its callback once.
      L.unref(LuaState.REGISTRYINDEX, callbackRef);
    });
  }
}
