/*
 * Lua function "checkServiceStatus", handed unchanged to LuaLoader.checkServiceStatus, whose
 * return value is the count of Lua results.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

class CheckServiceFunction implements NamedJavaFunction {
  private final LuaLoader loader;
  CheckServiceFunction(LuaLoader loader) { this.loader = loader; }
  @Override public String getName() { return "checkServiceStatus"; }
  @Override public int invoke(LuaState L) { return loader.checkServiceStatus(L); }
}
