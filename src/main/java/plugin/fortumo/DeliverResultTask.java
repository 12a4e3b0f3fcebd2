/*
 * Clears the loader's payment state and queues the result's Lua call through the dispatcher;
 * calledFromUI only chooses the text passed to dq.a.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.dq;

/** On the UI thread: ends the running payment with its result, once; no result yet does nothing. */
class DeliverResultTask implements Runnable {
  private final LuaLoader loader;
  private final boolean calledFromUI;
  private final PaymentResult result;
  private final CoronaRuntimeTaskDispatcher dispatcher;

  DeliverResultTask(LuaLoader loader, boolean calledFromUI, PaymentResult result, CoronaRuntimeTaskDispatcher dispatcher) {
    this.loader = loader;
    this.calledFromUI = calledFromUI;
    this.result = result;
    this.dispatcher = dispatcher;
  }

  @Override
  public void run() {
    if (result == null || !loader.paymentInProgress) {
      return;
    }
    // Clearing the flag first makes any second delivery for the same payment stop at the check
    // above.
    loader.paymentInProgress = false;
    loader.pendingResult = null;
    dq.a(calledFromUI ? "Payment UI finished" : "Payment status arrived after the UI finished");
    // The reference is not freed here, so the same callback can serve later payments.
    int ref = loader.paymentCallbackRef;
    if (ref != -1) {
      dispatcher.send(runtime -> result.callback(loader, runtime.getLuaState(), ref));
    }
  }
}
