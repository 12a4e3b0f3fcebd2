package plugin.fortumo;

import android.content.SharedPreferences;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

/** The payment UI sets the flag when it finishes; a status that came by then is the result. */
class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  private final LuaLoader loader;
  private final CoronaRuntimeTaskDispatcher dispatcher;

  PrefsChangeListener(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher) {
    this.loader = loader;
    this.dispatcher = dispatcher;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Acts only when the flag turns true; pendingResult may still be null, and then
    // DeliverResultTask does nothing.
    if ("plugin.fortumo.UI_STATE_CHANGE".equals(key) && prefs.getBoolean(key, false)) {
      loader.deliverPaymentResult(dispatcher, loader.pendingResult, true);
    }
  }
}
