// Stands in for jnlua's LuaState: a Lua value stack in Java (nil is null, numbers Double, tables Map).
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
  public static final int REGISTRYINDEX = -10000;
  private final Map<Object, Object> registry = new HashMap<>(), globals = new HashMap<>();
  private final List<Object> stack = new ArrayList<>();
  private int base; // stack position of argument 1 of the running Java function

  private Object get(int index) {
    if (index == REGISTRYINDEX) return registry;
    int i = index > 0 ? base + index - 1 : stack.size() + index;
    return i >= base && i < stack.size() ? stack.get(i) : null;
  }

  private Object pop() { return stack.remove(stack.size() - 1); }

  private static String type(Object v) {
    return (v == null ? LuaType.NIL : v instanceof Boolean ? LuaType.BOOLEAN : v instanceof Double ? LuaType.NUMBER
        : v instanceof String ? LuaType.STRING : v instanceof Map ? LuaType.TABLE : LuaType.FUNCTION).name().toLowerCase();
  }

  @SuppressWarnings("unchecked")
  private Map<Object, Object> table(int index) {
    Object t = get(index);
    if (!(t instanceof Map)) throw new LuaRuntimeException("attempt to index a " + type(t) + " value");
    return (Map<Object, Object>) t;
  }

  private LuaRuntimeException argError(int index, String expected) {
    String got = index > getTop() ? "no value" : type(get(index));
    return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got " + got + ")");
  }

  private static Double number(Object v) {
    try {
      // Java parsing differs from Lua's: "0x10" fails here though Lua reads it as 16, and "1f"
      // succeeds here though Lua rejects it.
      return v instanceof String ? Double.valueOf(((String) v).trim()) : v instanceof Double ? (Double) v : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public int getTop() { return stack.size() - base; }
  public void pop(int n) { stack.subList(stack.size() - n, stack.size()).clear(); }
  public void pushNil() { stack.add(null); }
  public void pushBoolean(boolean b) { stack.add(b); }
  public void pushNumber(double d) { stack.add(d); }
  public void pushInteger(int i) { stack.add((double) i); }
  public void pushString(String s) { stack.add(s); }
  public void pushJavaFunction(JavaFunction f) { stack.add(f); }
  public void pushValue(int index) { stack.add(get(index)); }
  public void newTable() { stack.add(new HashMap<Object, Object>()); }
  public void getField(int index, String key) { stack.add(table(index).get(key)); }
  public void rawGet(int index, int key) { stack.add(table(index).get((double) key)); }
  public void unref(int index, int ref) { table(index).remove((double) ref); }

  public void setField(int index, String key) {
    Map<Object, Object> t = table(index);
    Object v = pop();
    if (v == null) t.remove(key);
    else t.put(key, v);
  }

  public int ref(int index) {
    Map<Object, Object> t = table(index);
    Object v = pop();
    if (v == null) return -1;
    int ref = 1;
    while (t.containsKey((double) ref)) ref++;
    t.put((double) ref, v);
    return ref;
  }

  public void register(String moduleName, NamedJavaFunction[] functions) {
    stack.add(globals.computeIfAbsent(moduleName, k -> new HashMap<Object, Object>()));
    for (NamedJavaFunction f : functions) table(-1).put(f.getName(), f);
  }

  public boolean isNil(int index) { return get(index) == null; }
  public boolean toBoolean(int index) { return get(index) != null && !Boolean.FALSE.equals(get(index)); }
  public double toNumber(int index) { Double d = number(get(index)); return d == null ? 0 : d; }
  public int toInteger(int index) { return (int) toNumber(index); }
  public <T> T toJavaObject(int index, Class<T> type) { return type.cast(get(index)); }

  public String toString(int index) {
    Object v = get(index);
    if (!(v instanceof Double)) return v instanceof String ? (String) v : null;
    double d = (Double) v;
    // Integral values below 1e15 print like Lua (3.0 as "3"); others use Java's format, so 1e20
    // gives "1.0E20" where Lua's %.14g gives "1e+20".
    return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : v.toString();
  }

  public void checkType(int index, LuaType type) {
    if (index > getTop() || !type(get(index)).equals(type.name().toLowerCase())) throw argError(index, type.name().toLowerCase());
  }

  public String checkString(int index) {
    if (!(get(index) instanceof String || get(index) instanceof Double)) throw argError(index, "string");
    return toString(index);
  }

  public double checkNumber(int index) {
    Double d = number(get(index));
    if (d == null) throw argError(index, "number");
    return d;
  }

  public boolean checkBoolean(int index) {
    checkType(index, LuaType.BOOLEAN);
    return (Boolean) get(index);
  }

  /**
   * Calls the function below the nargs arguments on top with its own frame and replaces them with
   * nresults results. A Java exception in it is raised as a LuaRuntimeException.
   */
  public void call(int nargs, int nresults) {
    int fn = stack.size() - nargs - 1, oldBase = base, n;
    Object f = stack.get(fn);
    base = fn + 1;
    try {
      if (!(f instanceof JavaFunction)) throw new LuaRuntimeException("attempt to call a " + type(f) + " value");
      n = ((JavaFunction) f).invoke(this);
    } catch (RuntimeException e) {
      stack.subList(fn, stack.size()).clear();
      throw e instanceof LuaRuntimeException ? e : new LuaRuntimeException(e.getMessage(), e);
    } finally {
      base = oldBase;
    }
    List<Object> results = new ArrayList<>(stack.subList(stack.size() - n, stack.size()));
    stack.subList(fn, stack.size()).clear();
    // An nresults of -1 (jnlua's MULTRET) keeps no results here, where jnlua keeps them all.
    for (int i = 0; i < nresults; i++) stack.add(i < n ? results.get(i) : null);
  }
}
