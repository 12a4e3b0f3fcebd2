/*
 * Lua function "setStatusCallback", handled by LuaLoader.setStatusCallback, whose return value is
 * the count of Lua results.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

class SetCallbackFunction implements NamedJavaFunction {
  private final LuaLoader loader;
  SetCallbackFunction(LuaLoader loader) { this.loader = loader; }
  @Override public String getName() { return "setStatusCallback"; }
  @Override public int invoke(LuaState L) { return loader.setStatusCallback(L); }
}
