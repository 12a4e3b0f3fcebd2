// Stands in for jnlua's JavaFunction: a Java function that Lua code can call.
package com.naef.jnlua;

public interface JavaFunction {
  int invoke(LuaState luaState);
}
