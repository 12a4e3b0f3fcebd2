// Stands in for Corona's CoronaRuntimeTaskDispatcher: queues tasks to the Lua thread (here the main looper).
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;
import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
  private final CoronaRuntime runtime;

  public CoronaRuntimeTaskDispatcher(LuaState luaState) {
    runtime = new CoronaRuntime(luaState);
  }

  public void send(CoronaRuntimeTask task) {
    new Handler(Looper.getMainLooper()).post(() -> task.executeUsing(runtime));
  }
}
