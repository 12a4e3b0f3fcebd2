package plugin.fortumo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
  final LuaState L = new LuaState();
  final List<String> got = new ArrayList<String>();
  // A Lua callback that records the table it gets.
  final JavaFunction callback = l -> {
    got.add(fields(1));
    return 0;
  };
  CoronaActivity activity;
  LuaLoader loader;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
    loader = new LuaLoader();
    // require "plugin.fortumo": the library table is at 1.
    L.pushJavaFunction(loader);
    L.pushString("plugin.fortumo");
    L.call(1, 1);
  }

  /** The table at index without its functions, keys sorted. */
  private String fields(int index) {
    Map<Object, Object> m = new TreeMap<Object, Object>(L.toJavaObject(index, Map.class));
    m.values().removeIf(v -> v instanceof JavaFunction);
    return m.toString();
  }

  /** Calls t[fn](args) for the table t at index; an Integer argument passes the value at that index. */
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

  /** Leaves a request for the service at 2. */
  private void request(String serviceId, String productName) {
    L.getField(1, "createPaymentRequest");
    L.call(0, 1);
    call(2, "setService", 2, serviceId, "secret");
    call(2, "setProductName", 2, productName);
  }

  private void raises(String message, Runnable r) {
    try {
      r.run();
      fail();
    } catch (LuaRuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  private void await(int n) throws InterruptedException {
    for (int i = 0; i < 250 && got.size() < n; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(n, got.size());
  }

  /** Runs the payment screen that startPayment opened; it bills if paid. */
  private void finishPayment(boolean paid) {
    Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
    if (paid) Fortumo.payNext();
    Robolectric.buildActivity(PaymentActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void invokeRegistersLibraryWithConstants() {
    Map<?, ?> lib = L.toJavaObject(1, Map.class);
    assertEquals("[BILLING_STATUS_BILLED, BILLING_STATUS_FAILED, BILLING_STATUS_NOT_SENT, BILLING_STATUS_PENDING, "
        + "BILLING_STATUS_USE_ALTERNATIVE_METHOD, SERVICE_STATUS_AVAILABLE, SERVICE_STATUS_UNAVAILABLE, SERVICE_STATUS_UNKNOWN, "
        + "VERSION, checkServiceStatus, createPaymentRequest, setLoggingEnabled, setStatusCallback, startPayment, verifyPayment]",
        new java.util.TreeSet<Object>(lib.keySet()).toString());
    assertEquals("9.0", lib.get("VERSION"));
    assertEquals(2.0, lib.get("BILLING_STATUS_BILLED"));
    assertEquals(4.0, lib.get("BILLING_STATUS_USE_ALTERNATIVE_METHOD"));
    assertEquals(2.0, lib.get("SERVICE_STATUS_UNAVAILABLE"));
  }

  @Test
  public void loggingSwitch() {
    request("log", "");
    call(2, "setConsumable", 2, false);
    call(1, "setLoggingEnabled", true);
    raises("no valid product name", () -> call(1, "startPayment", 2));
    assertEquals("Starting payment. Fortumo in-app library v9.0 build 31", ShadowLog.getLogsForTag("Fortumo").get(0).msg);
    ShadowLog.clear();
    call(1, "setLoggingEnabled", false);
    raises("no valid product name", () -> call(1, "startPayment", 2));
    assertTrue(ShadowLog.getLogsForTag("Fortumo").isEmpty());
    raises("bad argument #1 (boolean expected, got string)", () -> call(1, "setLoggingEnabled", "yes"));
  }

  @Test
  public void statusCallbackGetsBroadcastsUntilCleared() throws Exception {
    call(1, "setStatusCallback", callback);
    Intent status = new Intent("com.fortumo.android.PAYMENT_STATUS_CHANGED").putExtra("billingStatus", 1).putExtra("productName", "gem");
    activity.sendBroadcast(status, activity.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION");
    await(1);
    assertEquals("{billingStatus=1.0, productName=gem}", got.get(0));
    call(1, "setStatusCallback", "none");
    activity.sendBroadcast(status, activity.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, got.size());
  }

  @Test
  public void checkServiceStatusCallsBack() throws Exception {
    request("svc", null);
    call(1, "checkServiceStatus", 2, callback);
    await(1);
    assertEquals("{serviceId=svc, serviceStatus=1.0}", got.get(0));
    request("", null);
    raises("serviceId and appSecret cannot be empty", () -> call(1, "checkServiceStatus", 3, callback));
  }

  @Test
  public void requestBuilderDefaultsAndSetters() {
    request("svc", "sword");
    assertEquals("{appSecret=secret, consumable=true, creditsMultiplier=1.0, icon=-1.0, productName=sword, serviceId=svc}",
        fields(2));
    call(2, "setConsumable", 2, false);
    call(2, "setCreditsMultiplier", 2, 2.5);
    call(2, "setDisplayString", 2, "A sword");
    call(2, "setIcon", 2, 7.0);
    call(2, "setPriceAmount", 2, 0.99);
    call(2, "setPriceCurrency", 2, "EUR");
    call(2, "setProductName", 2, null);
    assertEquals("{appSecret=secret, consumable=false, creditsMultiplier=2.5, displayString=A sword, icon=7.0, priceAmount=0.99, priceCurrency=EUR, serviceId=svc}",
        fields(2));
    raises("bad argument #2 (number expected, got string)", () -> call(2, "setIcon", 2, "big"));
    raises("bad argument #2 (boolean expected, got nil)", () -> call(2, "setConsumable", 2, null));
  }

  @Test
  public void startPaymentDeliversResultOnceWhenScreenFinishes() throws Exception {
    request("svc", null);
    call(2, "setConsumable", 2, false);
    raises("non-consumable but no valid product name", () -> call(1, "startPayment", 2, callback));
    call(2, "setProductName", 2, "sword");
    call(2, "setPriceAmount", 2, "0.99");
    call(1, "startPayment", 2, callback);
    call(1, "startPayment", 2, callback);
    finishPayment(true);
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    await(1);
    assertTrue(got.get(0), got.get(0).matches("\\{billingStatus=2.0, messageId=[-0-9a-f]+, priceAmount=0.99, productName=sword, serviceId=svc}"));
    assertFalse(loader.paymentInProgress);
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, got.size());
  }

  @Test
  public void verifyPaymentCallsBackWithProductStatus() throws Exception {
    request("vsvc", "shield");
    call(1, "verifyPayment", 2, callback);
    await(1);
    assertEquals("{billingStatus=0.0, productName=shield, serviceId=vsvc}", got.get(0));
    call(2, "setConsumable", 2, false);
    call(1, "startPayment", 2);
    finishPayment(true);
    call(1, "verifyPayment", 2, callback);
    await(2);
    assertEquals("{billingStatus=2.0, productName=shield, serviceId=vsvc}", got.get(1));
    call(2, "setProductName", 2, " ");
    raises("productName, serviceId and appSecret cannot be empty", () -> call(1, "verifyPayment", 2, callback));
  }

  @Test
  public void onExitingUnregistersAndFreesRefs() throws Exception {
    request("esvc", "axe");
    call(1, "setStatusCallback", callback);
    call(1, "startPayment", 2, callback);
    assertEquals(2, L.toJavaObject(LuaState.REGISTRYINDEX, Map.class).size());
    loader.onExiting(new CoronaRuntime(L));
    assertTrue(L.toJavaObject(LuaState.REGISTRYINDEX, Map.class).isEmpty());
    assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    finishPayment(false);
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(got.isEmpty());
  }
}
