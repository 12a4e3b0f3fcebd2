// Stands in for jnlua's LuaState: a Lua value stack in Java (nil is null, numbers Double, tables Map).
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
  public static final int REGISTRYINDEX = -10000;

  private final Map<Object, Object> registry = new HashMap<>();
  private final Map<Object, Object> globals = new HashMap<>();
  private final List<Object> stack = new ArrayList<>();
  // Stack position of argument 1 of the running Java function.
  private int base;

  private Object get(int index) {
    if (index == REGISTRYINDEX) {
      return registry;
    }
    int i = index > 0 ? base + index - 1 : stack.size() + index;
    return i >= base && i < stack.size() ? stack.get(i) : null;
  }

  private Object pop() {
    return stack.remove(stack.size() - 1);
  }

  private static LuaType type(Object v) {
    return v == null ? LuaType.NIL : v instanceof Boolean ? LuaType.BOOLEAN : v instanceof Double ? LuaType.NUMBER
        : v instanceof String ? LuaType.STRING : v instanceof Map ? LuaType.TABLE : LuaType.FUNCTION;
  }

  private static String name(Object v) {
    return type(v).name().toLowerCase();
  }

  @SuppressWarnings("unchecked")
  private Map<Object, Object> table(int index) {
    Object t = get(index);
    if (!(t instanceof Map)) {
      throw new LuaRuntimeException("attempt to index a " + name(t) + " value");
    }
    return (Map<Object, Object>) t;
  }

  private LuaRuntimeException argError(int index, String expected) {
    String got = index > getTop() ? "no value" : name(get(index));
    return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got " + got + ")");
  }

  private static Double number(Object v) {
    if (v instanceof String) {
      try {
        return Double.valueOf(((String) v).trim());
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return v instanceof Double ? (Double) v : null;
  }

  public int getTop() {
    return stack.size() - base;
  }

  public void pop(int n) {
    stack.subList(stack.size() - n, stack.size()).clear();
  }

  public void pushNil() {
    stack.add(null);
  }

  public void pushBoolean(boolean b) {
    stack.add(b);
  }

  public void pushNumber(double d) {
    stack.add(d);
  }

  public void pushInteger(int i) {
    stack.add((double) i);
  }

  public void pushString(String s) {
    stack.add(s);
  }

  public void pushJavaFunction(JavaFunction f) {
    stack.add(f);
  }

  public void pushValue(int index) {
    stack.add(get(index));
  }

  public void newTable() {
    stack.add(new HashMap<Object, Object>());
  }

  /** Pushes t[key] for the table t at index. */
  public void getField(int index, String key) {
    stack.add(table(index).get(key));
  }

  /** Pops a value and sets it as t[key] for the table t at index (nil removes the key). */
  public void setField(int index, String key) {
    Map<Object, Object> t = table(index);
    Object v = pop();
    if (v == null) {
      t.remove(key);
    } else {
      t.put(key, v);
    }
  }

  public void rawGet(int index, int key) {
    stack.add(table(index).get((double) key));
  }

  /** Pops a value, stores it under a free integer key of the table at index and returns the key (-1 for nil). */
  public int ref(int index) {
    Map<Object, Object> t = table(index);
    Object v = pop();
    if (v == null) {
      return -1;
    }
    int ref = 1;
    while (t.containsKey((double) ref)) {
      ref++;
    }
    t.put((double) ref, v);
    return ref;
  }

  public void unref(int index, int ref) {
    table(index).remove((double) ref);
  }

  /** Creates or updates the global table moduleName with the functions and leaves it on the stack. */
  public void register(String moduleName, NamedJavaFunction[] functions) {
    Object t = globals.get(moduleName);
    if (!(t instanceof Map)) {
      globals.put(moduleName, t = new HashMap<Object, Object>());
    }
    stack.add(t);
    for (NamedJavaFunction f : functions) {
      table(-1).put(f.getName(), f);
    }
  }

  public boolean isNil(int index) {
    return get(index) == null;
  }

  public boolean toBoolean(int index) {
    Object v = get(index);
    return v != null && !Boolean.FALSE.equals(v);
  }

  public double toNumber(int index) {
    Double d = number(get(index));
    return d == null ? 0 : d;
  }

  public int toInteger(int index) {
    return (int) toNumber(index);
  }

  /** Strings, and numbers as Lua writes them; null for other types. */
  public String toString(int index) {
    Object v = get(index);
    if (v instanceof Double) {
      double d = (Double) v;
      return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : v.toString();
    }
    return v instanceof String ? (String) v : null;
  }

  /** The value at index as a type (a table as a Map). */
  public <T> T toJavaObject(int index, Class<T> type) {
    return type.cast(get(index));
  }

  public void checkType(int index, LuaType type) {
    if (type(get(index)) != type || index > getTop()) {
      throw argError(index, type.name().toLowerCase());
    }
  }

  public String checkString(int index) {
    if (!(get(index) instanceof String || get(index) instanceof Double)) {
      throw argError(index, "string");
    }
    return toString(index);
  }

  public double checkNumber(int index) {
    Double d = number(get(index));
    if (d == null) {
      throw argError(index, "number");
    }
    return d;
  }

  public boolean checkBoolean(int index) {
    checkType(index, LuaType.BOOLEAN);
    return (Boolean) get(index);
  }

  /**
   * Calls the function below the nargs arguments on top of the stack with its own frame; replaces
   * them with nresults results. A Java exception in it is raised as a LuaRuntimeException.
   */
  public void call(int nargs, int nresults) {
    int fn = stack.size() - nargs - 1;
    Object f = stack.get(fn);
    if (!(f instanceof JavaFunction)) {
      pop(nargs + 1);
      throw new LuaRuntimeException("attempt to call a " + name(f) + " value");
    }
    int oldBase = base;
    base = fn + 1;
    int n;
    try {
      n = ((JavaFunction) f).invoke(this);
    } catch (RuntimeException e) {
      stack.subList(fn, stack.size()).clear();
      throw e instanceof LuaRuntimeException ? e : new LuaRuntimeException(e.getMessage(), e);
    } finally {
      base = oldBase;
    }
    List<Object> results = new ArrayList<>(stack.subList(stack.size() - n, stack.size()));
    stack.subList(fn, stack.size()).clear();
    for (int i = 0; i < nresults; i++) {
      stack.add(i < n ? results.get(i) : null);
    }
  }
}
