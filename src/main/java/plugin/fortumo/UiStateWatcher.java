/*
 * Daemon thread that polls shared preferences every 200 ms while a payment runs.
 */
package plugin.fortumo;

import android.content.Context;
import android.content.SharedPreferences;

import com.fortumo.android.dq;

/** Ends a payment whose UI finished without a status in 10 s (e.g. cancelled), so later ones run. */
class UiStateWatcher extends Thread {
  private final LuaLoader loader;

  UiStateWatcher(LuaLoader loader) {
    this.loader = loader;
    setDaemon(true);
  }

  @Override
  public void run() {
    SharedPreferences prefs = loader.activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
    try {
      // First waits for the payment UI to set its finished flag, or for the payment to end some
      // other way.
      while (loader.paymentInProgress && !prefs.getBoolean("plugin.fortumo.UI_STATE_CHANGE", false)) {
        sleep(200);
      }
      // Then allows up to 50 checks of 200 ms, 10 s in all, for a status to end the payment.
      for (int i = 0; i < 50 && loader.paymentInProgress; i++) {
        sleep(200);
      }
    } catch (InterruptedException e) {
      return;
    }
    // Only the flag is cleared, so no Lua callback hears of this payment.
    if (loader.paymentInProgress) {
      dq.a("Payment UI finished without a status");
      loader.paymentInProgress = false;
    }
  }
}
