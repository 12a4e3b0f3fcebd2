/*
 * Unnamed Lua function that sets "priceAmount" through LuaLoader.setTypedField with code 0, the
 * same code as the currency setter.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

class SetPriceAmountFunction implements JavaFunction {
  private final LuaLoader loader;
  SetPriceAmountFunction(LuaLoader loader) { this.loader = loader; }
  @Override public int invoke(LuaState L) { return loader.setTypedField(L, "priceAmount", 0); }
}
