/*
 * Unnamed Lua function that sets "creditsMultiplier" through LuaLoader.setTypedField with code 2,
 * used by no other shown setter.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

class SetCreditsMultiplierFunction implements JavaFunction {
  private final LuaLoader loader;
  SetCreditsMultiplierFunction(LuaLoader loader) { this.loader = loader; }
  @Override public int invoke(LuaState L) { return loader.setTypedField(L, "creditsMultiplier", 2); }
}
