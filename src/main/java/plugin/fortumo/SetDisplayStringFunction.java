/*
 * Unnamed Lua function that sets "displayString" through LuaLoader.setTypedField with code 0, as
 * the price and product name setters do.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

class SetDisplayStringFunction implements JavaFunction {
  private final LuaLoader loader;
  SetDisplayStringFunction(LuaLoader loader) { this.loader = loader; }
  @Override public int invoke(LuaState L) { return loader.setTypedField(L, "displayString", 0); }
}
