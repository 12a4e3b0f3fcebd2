/*
 * Lua function "startPayment", handled by LuaLoader.startPayment, whose return value is the count
 * of Lua results.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

class StartPaymentFunction implements NamedJavaFunction {
  private final LuaLoader loader;
  StartPaymentFunction(LuaLoader loader) { this.loader = loader; }
  @Override public String getName() { return "startPayment"; }
  @Override public int invoke(LuaState L) { return loader.startPayment(L); }
}
