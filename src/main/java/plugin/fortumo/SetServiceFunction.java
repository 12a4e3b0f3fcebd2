/*
 * Unnamed Lua function that sets both "serviceId" and "appSecret" in one call through
 * LuaLoader.setTypedFields with code 0.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

class SetServiceFunction implements JavaFunction {
  private final LuaLoader loader;
  SetServiceFunction(LuaLoader loader) { this.loader = loader; }
  @Override public int invoke(LuaState L) { return loader.setTypedFields(L, "serviceId", "appSecret", 0); }
}
