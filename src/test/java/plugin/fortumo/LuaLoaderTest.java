/*
 * Tests the Lua library that LuaLoader registers, as seen from Lua inside a Robolectric
 * CoronaActivity. call fetches a function from the table at an index and pushes Java values as its
 * arguments. Requests from createPaymentRequest stay on the stack (index 2 when made first) and
 * are passed to methods as their first argument. Callbacks land in got as the sorted data fields
 * of their first argument, and idle waits for a given count of them. Payment screens are finished
 * by building PaymentActivity from the plugin's intent.
 */
package plugin.fortumo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
  LuaState L;
  final List<String> got = new ArrayList<String>();
  /**
   * Records its first argument, a table, as text and returns no results to Lua.
   */
  final JavaFunction callback = l -> {
    got.add(fields(1));
    return 0;
  };
  ActivityController<CoronaActivity> corona;
  CoronaActivity activity;
  LuaLoader loader;

  @Before public void setUp() {
    corona = Robolectric.buildActivity(CoronaActivity.class).setup();
    activity = corona.get();
    L = activity.runtime.getLuaState();
    loader = new LuaLoader();
    // require "plugin.fortumo": the library table is at 1
    L.pushJavaFunction(loader);
    L.pushString("plugin.fortumo");
    L.call(1, 1);
  }

  private String fields(int index) {
    // TreeMap sorts the keys so the text is stable, and function values are dropped. Lua numbers
    // come back as Double, so 1 reads as 1.0.
    Map<Object, Object> m = new TreeMap<Object, Object>(L.toJavaObject(index, Map.class));
    m.values().removeIf(v -> v instanceof JavaFunction);
    return m.toString();
  }

  /**
   * An Integer is taken as a stack index and its value is copied, not pushed as a number. So
   * call(2, "setIcon", 2, 7.0) passes the request at 2 as self and 7.0 as a number. null and
   * unknown types become nil.
   */
  private void call(int t, String fn, Object... args) {
    L.getField(t, fn);
    for (Object a : args) {
      if (a instanceof Integer) L.pushValue((Integer) a);
      else if (a instanceof String) L.pushString((String) a);
      else if (a instanceof Double) L.pushNumber((Double) a);
      else if (a instanceof Boolean) L.pushBoolean((Boolean) a);
      else if (a instanceof JavaFunction) L.pushJavaFunction((JavaFunction) a);
      else L.pushNil();
    }
    L.call(args.length, 0);
  }

  /**
   * L.getTop() is read before call pushes anything, so it is the new request's index and the
   * setters get the request as self. A null productName reaches Lua as nil.
   */
  private void request(String serviceId, String productName) {
    L.getField(1, "createPaymentRequest");
    L.call(0, 1);
    call(-1, "setService", L.getTop(), serviceId, "secret");
    call(-1, "setProductName", L.getTop(), productName);
  }

  private void raises(String message, Runnable r) {
    try {
      r.run();
      fail();
    } catch (LuaRuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  /**
   * Waits up to 250 × 20 ms = 5 s, running the looper, then runs it once more and requires exactly
   * the given count. An extra late callback also fails, which the repeated idle(1) calls rely on.
   */
  private void idle(int callbacks) throws InterruptedException {
    for (int i = 0; i < 250 && got.size() < callbacks; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(callbacks, got.size());
  }

  /**
   * payNext before the screen is built makes that payment billed.
   */
  private void finishPayment(boolean paid) {
    Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
    if (paid) Fortumo.payNext();
    Robolectric.buildActivity(PaymentActivity.class, intent).setup();
  }

  @Test public void invokeRegistersLibraryWithConstants() {
    // Constants are Lua numbers, so BILLING_STATUS_BILLED reads 2.0.
    assertEquals("{BILLING_STATUS_BILLED=2.0, BILLING_STATUS_FAILED=3.0, BILLING_STATUS_NOT_SENT=0.0, BILLING_STATUS_PENDING=1.0, "
        + "BILLING_STATUS_USE_ALTERNATIVE_METHOD=4.0, SERVICE_STATUS_AVAILABLE=1.0, SERVICE_STATUS_UNAVAILABLE=2.0, "
        + "SERVICE_STATUS_UNKNOWN=0.0, VERSION=9.0}", fields(1));
  }

  @Test public void loggingSwitch() {
    call(1, "setLoggingEnabled", true);
    // startPayment without a request fails. When logging is on, the start message is logged first;
    // when it is off, nothing appears under the Fortumo tag.
    raises("attempt to index a nil value", () -> call(1, "startPayment"));
    assertEquals("Starting payment. Fortumo in-app library v9.0 build 31", ShadowLog.getLogsForTag("Fortumo").get(0).msg);
    ShadowLog.clear();
    call(1, "setLoggingEnabled", false);
    raises("attempt to index a nil value", () -> call(1, "startPayment"));
    assertTrue(ShadowLog.getLogsForTag("Fortumo").isEmpty());
  }

  @Test public void statusCallbackGetsBroadcastsUntilCleared() throws Exception {
    call(1, "setStatusCallback", callback);
    Intent status = new Intent("com.fortumo.android.PAYMENT_STATUS_CHANGED").putExtra("billingStatus", 1).putExtra("sku", "gem");
    String permission = activity.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION";
    activity.sendBroadcast(status, permission);
    idle(1);
    assertEquals("{billingStatus=1.0, sku=gem}", got.get(0));
    // Passing a string instead of a function clears the callback, so the second broadcast adds
    // nothing.
    call(1, "setStatusCallback", "none");
    activity.sendBroadcast(status, permission);
    idle(1);
  }

  @Test public void checkServiceStatusCallsBack() throws Exception {
    request("svc", null);
    // The reply for the request's service is serviceStatus 1, SERVICE_STATUS_AVAILABLE. The second
    // request, now at index 3, has an empty service id and raises an error.
    call(1, "checkServiceStatus", 2, callback);
    idle(1);
    assertEquals("{serviceId=svc, serviceStatus=1.0}", got.get(0));
    request("", null);
    raises("serviceId and appSecret cannot be empty", () -> call(1, "checkServiceStatus", 3));
  }

  @Test public void requestBuilderDefaultsAndSetters() {
    request("svc", "sword");
    // A new request defaults to consumable true, creditsMultiplier 1 and icon -1. String fields
    // that were never set are absent.
    assertEquals("{appSecret=secret, consumable=true, creditsMultiplier=1.0, icon=-1.0, productName=sword, serviceId=svc}", fields(2));
    call(2, "setConsumable", 2, false);
    call(2, "setCreditsMultiplier", 2, 2.5);
    call(2, "setDisplayString", 2, "A sword");
    call(2, "setIcon", 2, 7.0);
    call(2, "setPriceAmount", 2, 0.99);
    call(2, "setPriceCurrency", 2, "EUR");
    call(2, "setProductName", 2, null);
    assertEquals("{appSecret=secret, consumable=false, creditsMultiplier=2.5, displayString=A sword, icon=7.0, "
        + "priceAmount=0.99, priceCurrency=EUR, serviceId=svc}", fields(2));
    // Setters check types, and the error names argument #2, the value after the request.
    raises("bad argument #2 (number expected, got string)", () -> call(2, "setIcon", 2, "big"));
    raises("bad argument #2 (boolean expected, got nil)", () -> call(2, "setConsumable", 2, null));
  }

  @Test public void startPaymentDeliversResultOnceWhenScreenFinishes() throws Exception {
    request("svc", null);
    call(2, "setConsumable", 2, false);
    raises("non-consumable but no valid product name", () -> call(1, "startPayment", 2, callback));
    call(2, "setProductName", 2, "sword");
    call(1, "startPayment", 2, callback);
    // A second start while a payment is in progress opens no screen, as the empty queue after
    // finishPayment shows.
    call(1, "startPayment", 2, callback);
    finishPayment(true);
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    idle(1);
    // The result is delivered once: billingStatus 2.0 (billed) with a hex-and-dash messageId.
    // After 100 ms, got still holds one entry.
    assertTrue(got.get(0), got.get(0).matches("\\{billingStatus=2.0, messageId=[-0-9a-f]+, productName=sword, serviceId=svc}"));
    assertFalse(loader.paymentInProgress);
    Thread.sleep(100);
    idle(1);
  }

  @Test public void verifyPaymentCallsBackWithProductStatus() throws Exception {
    request("vsvc", "shield");
    call(1, "verifyPayment", 2, callback);
    idle(1);
    // Before any payment, verify reports 0, BILLING_STATUS_NOT_SENT. After a billed payment for
    // the same product and service, it reports 2.
    assertEquals("{billingStatus=0.0, productName=shield, serviceId=vsvc}", got.get(0));
    call(1, "startPayment", 2);
    finishPayment(true);
    call(1, "verifyPayment", 2, callback);
    idle(2);
    assertEquals("{billingStatus=2.0, productName=shield, serviceId=vsvc}", got.get(1));
    // A name of one space counts as empty.
    call(2, "setProductName", 2, " ");
    raises("productName, serviceId and appSecret cannot be empty", () -> call(1, "verifyPayment", 2));
  }

  @Test public void onExitingUnregistersAndFreesRefs() throws Exception {
    request("esvc", "axe");
    call(1, "setStatusCallback", callback);
    call(1, "startPayment", 2, callback);
    // The status callback and the payment callback each hold one registry reference. Destroying
    // the activity must free both and unregister the broadcast receiver.
    assertEquals(2, L.toJavaObject(LuaState.REGISTRYINDEX, Map.class).size());
    corona.pause().stop().destroy();
    assertTrue(L.toJavaObject(LuaState.REGISTRYINDEX, Map.class).isEmpty());
    assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    // After destroy, a pending result is set by hand and an unbilled screen finishes, yet got must
    // stay empty.
    loader.pendingResult = new PaymentResult(new Intent());
    finishPayment(false);
    idle(0);
    assertTrue(loader.paymentInProgress); // no listener ended it
  }
}
