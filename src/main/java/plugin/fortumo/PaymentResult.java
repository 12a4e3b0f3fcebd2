package plugin.fortumo;

import android.content.Intent;

import com.fortumo.android.PaymentResponse;
import com.naef.jnlua.LuaState;

/** A payment status from a Fortumo status broadcast. */
class PaymentResult {
  private final PaymentResponse r;

  PaymentResult(Intent intent) {
    r = new PaymentResponse(intent);
  }

  /** Calls the Lua function with registry reference ref with this result's table. */
  void callback(LuaLoader loader, LuaState L, int ref) {
    // Pushes the function and then one table argument; call(1, 0) passes that one argument and
    // keeps no results.
    L.rawGet(LuaState.REGISTRYINDEX, ref);
    loader.pushBillingStatusTable(L, r.getBillingStatus(), r.getCreditAmount(), r.getCreditName(), r.getMessageId(), r.getPaymentCode(), r.getPriceAmount(), r.getPriceCurrency(), r.getProductName(), r.getSku(), r.getServiceId(), r.getUserId());
    L.call(1, 0);
  }
}
