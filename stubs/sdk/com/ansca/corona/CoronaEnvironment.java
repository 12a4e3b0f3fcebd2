// Stands in for Corona's CoronaEnvironment: where plugins find the running Corona activity.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
  static volatile CoronaActivity activity;
  static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();

  public static void addRuntimeListener(CoronaRuntimeListener listener) {
    listeners.add(listener);
  }

  public static CoronaActivity getCoronaActivity() {
    return activity;
  }
}
