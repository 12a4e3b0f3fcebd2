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

  /** Runs the task later, on the Lua thread, with the runtime of this dispatcher's Lua state. */
  public void send(CoronaRuntimeTask task) {
    new Handler(Looper.getMainLooper()).post(() -> task.executeUsing(runtime));
  }
}
