/*
 * Lua function "setLoggingEnabled", handled by LuaLoader.setLoggingEnabled, whose return value is
 * the count of Lua results.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

class SetLoggingFunction implements NamedJavaFunction {
  private final LuaLoader loader;
  SetLoggingFunction(LuaLoader loader) { this.loader = loader; }
  @Override public String getName() { return "setLoggingEnabled"; }
  @Override public int invoke(LuaState L) { return loader.setLoggingEnabled(L); }
}
