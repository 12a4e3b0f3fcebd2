/*
 * Lua function "createPaymentRequest"; LuaLoader.pushRequestBuilder does the work, and its return
 * value is the count of Lua results.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

class CreateRequestFunction implements NamedJavaFunction {
  private final LuaLoader loader;
  CreateRequestFunction(LuaLoader loader) { this.loader = loader; }
  @Override public String getName() { return "createPaymentRequest"; }
  @Override public int invoke(LuaState L) { return loader.pushRequestBuilder(L); }
}
