// Stands in for Corona's CoronaActivity: the activity that hosts the Corona runtime.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.naef.jnlua.LuaState;

public class CoronaActivity extends Activity {
  /**
   * Holds a bare LuaState: unlike Corona, no main.lua is loaded or run.
   */
  public final CoronaRuntime runtime = new CoronaRuntime(new LuaState());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CoronaEnvironment.activity = this;
    CoronaEnvironment.listeners.clear();
  }

  @Override
  protected void onDestroy() {
    for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
      listener.onExiting(runtime);
    }
    super.onDestroy();
  }
}
