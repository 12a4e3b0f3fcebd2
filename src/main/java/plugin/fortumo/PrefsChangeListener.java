package plugin.fortumo;

import android.content.SharedPreferences;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

/**
 * The payment UI sets the watched flag when it finishes; the status that arrived by then is the
 * payment's result (if none has, the status receiver delivers it).
 */
class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  private final LuaLoader loader;
  private final CoronaRuntimeTaskDispatcher dispatcher;

  PrefsChangeListener(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher) {
    this.loader = loader;
    this.dispatcher = dispatcher;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if ("plugin.fortumo.UI_STATE_CHANGE".equals(key) && prefs.getBoolean(key, false)) {
      loader.deliverPaymentResult(dispatcher, loader.pendingResult, true);
    }
  }
}
