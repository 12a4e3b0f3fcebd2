/*
 * Unnamed Lua function that sets "consumable" through LuaLoader.setTypedField with code 3, a code
 * no other setter shown uses.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

class SetConsumableFunction implements JavaFunction {
  private final LuaLoader loader;
  SetConsumableFunction(LuaLoader loader) { this.loader = loader; }
  @Override public int invoke(LuaState L) { return loader.setTypedField(L, "consumable", 3); }
}
