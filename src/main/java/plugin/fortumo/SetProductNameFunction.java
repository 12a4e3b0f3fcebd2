/*
 * Unnamed Lua function that sets "productName" through LuaLoader.setTypedField with code 0, the
 * same code as the display string setter.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

class SetProductNameFunction implements JavaFunction {
  private final LuaLoader loader;
  SetProductNameFunction(LuaLoader loader) { this.loader = loader; }
  @Override public int invoke(LuaState L) { return loader.setTypedField(L, "productName", 0); }
}
