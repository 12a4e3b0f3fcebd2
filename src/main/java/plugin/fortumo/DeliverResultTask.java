package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.dq;

/**
 * Runs on the UI thread. Ends the running payment with its result and hands it to the payment
 * callback, once: a null result (no status yet) or a payment already ended does nothing.
 */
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
    loader.paymentInProgress = false;
    loader.pendingResult = null;
    dq.a(calledFromUI ? "Payment UI finished, delivering its result" : "Payment result arrived after the UI finished");
    final int ref = loader.paymentCallbackRef;
    if (ref != -1) {
      dispatcher.send(runtime -> result.callback(loader, runtime.getLuaState(), ref));
    }
  }
}
