/*
 * Lua function "verifyPayment", handled by LuaLoader.verifyPayment, whose return value is the
 * count of Lua results.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

class VerifyPaymentFunction implements NamedJavaFunction {
  private final LuaLoader loader;
  VerifyPaymentFunction(LuaLoader loader) { this.loader = loader; }
  @Override public String getName() { return "verifyPayment"; }
  @Override public int invoke(LuaState L) { return loader.verifyPayment(L); }
}
