// Stands in for jnlua's JavaFunction: a Java function that Lua code can call.
package com.naef.jnlua;

public interface JavaFunction {
  /** Arguments are at 1..getTop(); returns how many values on top of the stack are its results. */
  int invoke(LuaState luaState);
}
