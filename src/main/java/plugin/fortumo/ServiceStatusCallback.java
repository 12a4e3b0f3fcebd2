/*
 * Receives a status through method a and, when a Lua callback reference was given, queues a call
 * to it on the Lua runtime with a table built by LuaLoader.pushServiceStatusTable.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.ey;
import com.fortumo.android.fa;
import com.naef.jnlua.LuaState;

/** Calls the Lua callback of a service status check, then frees its reference. */
class ServiceStatusCallback implements ey {
  private final LuaLoader loader;
  private final int callbackRef;
  private final CoronaRuntimeTaskDispatcher dispatcher;

  ServiceStatusCallback(LuaLoader loader, int callbackRef, CoronaRuntimeTaskDispatcher dispatcher) {
    this.loader = loader;
    this.callbackRef = callbackRef;
    this.dispatcher = dispatcher;
  }

  @Override
  public void a(fa request, int status) {
    // -1 marks a missing callback; nothing is queued in that case.
    if (callbackRef == -1) {
      return;
    }
    dispatcher.send(runtime -> {
      LuaState L = runtime.getLuaState();
      L.rawGet(LuaState.REGISTRYINDEX, callbackRef);
      loader.pushServiceStatusTable(L, status, request.a);
      L.call(1, 0);
      // The reference is released once the callback has run.
      L.unref(LuaState.REGISTRYINDEX, callbackRef);
    });
  }
}
