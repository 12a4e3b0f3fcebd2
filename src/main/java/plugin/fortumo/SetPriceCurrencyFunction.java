/*
 * Unnamed Lua function that sets "priceCurrency" through LuaLoader.setTypedField with code 0, the
 * same code as the amount setter.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

class SetPriceCurrencyFunction implements JavaFunction {
  private final LuaLoader loader;
  SetPriceCurrencyFunction(LuaLoader loader) { this.loader = loader; }
  @Override public int invoke(LuaState L) { return loader.setTypedField(L, "priceCurrency", 0); }
}
