// Stands in for Corona's CoronaRuntime: the running Lua state that plugins are handed.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
  private final LuaState luaState;

  CoronaRuntime(LuaState luaState) {
    this.luaState = luaState;
  }

  public LuaState getLuaState() {
    return luaState;
  }
}
