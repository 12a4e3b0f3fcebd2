// Stands in for jnlua's LuaType: the Lua value types.
package com.naef.jnlua;

/**
 * Unlike jnlua, this stub lacks LIGHTUSERDATA, USERDATA and THREAD.
 */
public enum LuaType {
  NIL, BOOLEAN, NUMBER, STRING, TABLE, FUNCTION
}
