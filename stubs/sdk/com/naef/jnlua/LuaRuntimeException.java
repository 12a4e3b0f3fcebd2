// Stands in for jnlua's LuaRuntimeException: a Lua error raised in or through the Lua state.
package com.naef.jnlua;

public class LuaRuntimeException extends RuntimeException {
  public LuaRuntimeException(String message) {
    super(message);
  }

  public LuaRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
