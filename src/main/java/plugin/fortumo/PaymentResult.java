package plugin.fortumo;

import android.content.Intent;

import com.fortumo.android.PaymentResponse;
import com.naef.jnlua.LuaState;

/**
 * A payment status as the Fortumo status broadcast carries it.
 */
class PaymentResult {
  private final PaymentResponse response;

  PaymentResult(Intent intent) {
    response = new PaymentResponse(intent);
  }

  /**
   * Calls the Lua function with the given registry reference with this result's table.
   */
  void callback(LuaLoader loader, LuaState L, int ref) {
    PaymentResponse r = response;
    L.rawGet(LuaState.REGISTRYINDEX, ref);
    loader.pushBillingStatusTable(L, r.getBillingStatus(), r.getCreditAmount(), r.getCreditName(), r.getMessageId(), r.getPaymentCode(), r.getPriceAmount(), r.getPriceCurrency(), r.getProductName(), r.getSku(), r.getServiceId(), r.getUserId());
    L.call(1, 0);
  }
}
