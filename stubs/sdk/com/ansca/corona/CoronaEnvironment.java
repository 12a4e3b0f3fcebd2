// Stands in for Corona's CoronaEnvironment: where plugins find the running Corona activity.
package com.ansca.corona;

public final class CoronaEnvironment {
  static volatile CoronaActivity activity;

  /** The last created CoronaActivity, or null before one exists. */
  public static CoronaActivity getCoronaActivity() {
    return activity;
  }
}
