/*
 * Unnamed Lua function that sets "icon" through LuaLoader.setTypedField with code 1, used by no
 * other shown setter.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

class SetIconFunction implements JavaFunction {
  private final LuaLoader loader;
  SetIconFunction(LuaLoader loader) { this.loader = loader; }
  @Override public int invoke(LuaState L) { return loader.setTypedField(L, "icon", 1); }
}
