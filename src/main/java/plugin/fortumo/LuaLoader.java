/*
 * A Lua plugin loader that exposes Fortumo payment calls to a Corona app. invoke registers a
 * library of Lua functions plus version and status constants, and those functions call back into
 * this object to start payments, check service status, verify purchases and build request tables.
 * Lua callbacks are kept as registry references in paymentCallbackRef and statusCallbackRef, with
 * -1 meaning none. A broadcast receiver and a preferences listener stay registered only while
 * needed, and onExiting releases them along with both references.
 */
package plugin.fortumo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.dq;
import com.fortumo.android.ea;
import com.fortumo.android.ee;
import com.fortumo.android.ex;
import com.fortumo.android.fa;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
  /**
   * Posts the result to the UI thread as a DeliverResultTask, passing along the dispatcher and the
   * calledFromUI flag.
   */
  void deliverPaymentResult(CoronaRuntimeTaskDispatcher dispatcher, PaymentResult paymentResult, boolean calledFromUI) {
    // queue the result processing on the UI thread
    activity.runOnUiThread(new DeliverResultTask(this, calledFromUI, paymentResult, dispatcher));
  }

  /**
   * Registers at most one receiver; later calls do nothing while one exists. Only broadcasts sent
   * with the package's payment permission reach it, and lock keeps register and unregister from
   * interleaving.
   */
  private void registerStatusReceiver(LuaState L) {
    CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
    synchronized (lock) {
      if (statusReceiver == null) {
        statusReceiver = new StatusReceiver(this, dispatcher);
        activity.registerReceiver(statusReceiver, new IntentFilter("com.fortumo.android.PAYMENT_STATUS_CHANGED"), broadcastPermission, null);
      }
    }
  }

  /**
   * Does nothing when no receiver is registered, and clears the field so the next register call
   * creates a new one.
   */
  final void unregisterStatusReceiver(LuaState L) {
    synchronized (lock) {
      if (statusReceiver != null) {
        activity.unregisterReceiver(statusReceiver);
        statusReceiver = null;
      }
    }
  }

  /**
   * Listens on the same preferences file that startPayment writes its UI-state flag to; only one
   * listener is kept at a time.
   */
  private void registerPrefsListener(LuaState L) {
    CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
    synchronized (lock) {
      if (prefsListener == null) {
        prefsListener = new PrefsChangeListener(this, dispatcher);

        SharedPreferences prefs = activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
      }
    }
  }

  private void unregisterPrefsListener(LuaState L) {
    synchronized (lock) {
      if (prefsListener != null) {
        SharedPreferences prefs = activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        prefsListener = null;
      }

    }
  }

  /**
   * Lua registry references to the callbacks, or -1 when none is held; volatile so that writes are
   * seen by other threads without locking.
   */
  volatile int paymentCallbackRef;
  volatile int statusCallbackRef;

  /**
   * Set just before the payment activity starts; while it is true, startPayment ignores new
   * requests.
   */
  volatile boolean paymentInProgress;
  CoronaActivity activity;
  private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
  private BroadcastReceiver statusReceiver;

  private String broadcastPermission;
  private Object lock;

  /**
   * Cleared at the start of each payment.
   */
  volatile PaymentResult pendingResult;

  /**
   * Fails if no Corona activity exists yet. The permission is the package name plus a fixed
   * suffix, e.g. com.example.game gives com.example.game.PAYMENT_BROADCAST_PERMISSION, and Fortumo
   * is told to send its payment broadcasts under it.
   */
  public LuaLoader() {
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if (activity == null) {
      throw new IllegalArgumentException("Activity cannot be null.");
    }

    this.activity = activity;
    paymentCallbackRef = -1;
    statusCallbackRef = -1;
    prefsListener = null;
    broadcastPermission = activity.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION";
    lock = new Object();
    paymentInProgress = false;

    Fortumo.enablePaymentBroadcast(this.activity, broadcastPermission);
    CoronaEnvironment.addRuntimeListener(this);
  }

  @Override
  public int invoke(LuaState L) {
    // The six functions go into a table named by the first Lua argument. The lines below rely on
    // register leaving that table on top of the stack.
    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
      new SetLoggingFunction(this),
      new SetCallbackFunction(this),
      new CheckServiceFunction(this),
      new StartPaymentFunction(this),
      new VerifyPaymentFunction(this),
      new CreateRequestFunction(this)
    };
    String libName = L.toString(1);
    L.register(libName, luaFunctions);

    // set version const
    L.pushString("9.0");
    // After each push the table sits at -2 under the value, and setField pops the value, so the
    // table is back on top for the next constant.
    L.setField(-2, "VERSION");

    // set billing status const
    L.pushInteger(0);
    L.setField(-2, "BILLING_STATUS_NOT_SENT");

    L.pushInteger(1);
    L.setField(-2, "BILLING_STATUS_PENDING");

    L.pushInteger(2);
    L.setField(-2, "BILLING_STATUS_BILLED");

    L.pushInteger(3);
    L.setField(-2, "BILLING_STATUS_FAILED");

    L.pushInteger(4);
    L.setField(-2, "BILLING_STATUS_USE_ALTERNATIVE_METHOD");

    // set service availability
    L.pushInteger(0);
    L.setField(-2, "SERVICE_STATUS_UNKNOWN");

    L.pushInteger(1);
    L.setField(-2, "SERVICE_STATUS_AVAILABLE");

    L.pushInteger(2);
    L.setField(-2, "SERVICE_STATUS_UNAVAILABLE");
    // Returns one value to Lua, the library table.
    return 1;
  }

  @Override
  public void onLoaded(CoronaRuntime runtime) {
  }

  @Override
  public void onStarted(CoronaRuntime runtime) {
  }

  @Override
  public void onSuspended(CoronaRuntime runtime) {
  }

  @Override
  public void onResumed(CoronaRuntime runtime) {

  }

  @Override
  public void onExiting(CoronaRuntime runtime) {
    // Releases the receiver and listener, then frees both callback references so the registry no
    // longer holds the Lua functions, before calling into the Fortumo library.
    LuaState L = runtime.getLuaState();
    unregisterStatusReceiver(L);
    unregisterPrefsListener(L);

    if (paymentCallbackRef != -1) {
      L.unref(LuaState.REGISTRYINDEX, paymentCallbackRef);
      paymentCallbackRef = -1;
    }
    if (statusCallbackRef != -1) {
      L.unref(LuaState.REGISTRYINDEX, statusCallbackRef);
      statusCallbackRef = -1;
    }

    com.fortumo.android.a.a();
  }

  /**
   * Leaves a new table on the stack; getTop gives an absolute index, so the pushes that follow do
   * not shift it.
   */
  void pushServiceStatusTable(LuaState L, int status, String serviceId) {
    L.newTable();
    int indexStatus = L.getTop();

    L.pushNumber(status);
    L.setField(indexStatus, "serviceStatus");
    L.pushString(serviceId);
    L.setField(indexStatus, "serviceId");
  }

  /**
   * keys and values are paired by position, so their order must match. A null value leaves its key
   * out of the table, while billingStatus is always set.
   */
  final void pushBillingStatusTable(LuaState L, int billingStatus, String creditAmount, String creditName, String messageId, String paymentCode, String priceAmount, String priceCurrency, String productName, String sku, String serviceId, String userId) {
    String[] keys = new String[] {
      "creditAmount", "creditName", "messageId", "paymentCode", "priceAmount", "priceCurrency", "productName", "sku", "serviceId", "userId"
    };

    String[] values = new String[] {
      creditAmount, creditName, messageId, paymentCode, priceAmount, priceCurrency, productName, sku, serviceId, userId
    };

    L.newTable();
    int indexStatus = L.getTop();

    L.pushNumber(billingStatus);
    L.setField(indexStatus, "billingStatus");

    for (int i = 0, n = values.length; i < n; i++) {
      if (values[i] != null) {
        L.pushString(values[i]);
        L.setField(indexStatus, keys[i]);
      }
    }
  }

  /**
   * Only logs a missing permission; the payment still goes ahead.
   */
  private void requirePermission(String permission) {
    if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
      dq.b(String.format("Required permission \"%s\" is NOT granted.", permission));
    }
  }

  final int setLoggingEnabled(LuaState L) {
    Fortumo.setLoggingEnabled(L.checkBoolean(1));
    return 0;
  }

  /**
   * Any earlier status callback is released first. If argument 1 is not a function, checkType
   * throws, the catch swallows it and the reference stays -1, so passing nil clears the callback.
   * The receiver is kept only while a status or payment callback exists.
   */
  final int setStatusCallback(LuaState L) {

    if (statusCallbackRef != -1) {
      L.unref(LuaState.REGISTRYINDEX, statusCallbackRef);
      statusCallbackRef = -1;
    }

    try {
      L.checkType(1, LuaType.FUNCTION);
      L.pushValue(1);
      statusCallbackRef = L.ref(LuaState.REGISTRYINDEX);
    } catch (Exception ex) {
    }

    if (statusCallbackRef == -1 && paymentCallbackRef == -1) {
      unregisterStatusReceiver(L);
    } else {
      registerStatusReceiver(L);
    }
    return 0;
  }

  /**
   * Argument 1 is an options table and argument 2 an optional callback. An empty serviceId or
   * appSecret releases the callback and throws.
   */
  final int checkServiceStatus(LuaState L) {
    CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);

    int callbackRef = -1;

    try {
      L.checkType(2, LuaType.FUNCTION);
      L.pushValue(2);
      callbackRef = L.ref(LuaState.REGISTRYINDEX);
    } catch (Exception ex) {
    }

    L.getField(1, "timeout");
    int timeout = L.toInteger(-1);
    L.pop(1);

    L.getField(1, "serviceId");
    String serviceId = L.toString(-1);
    L.pop(1);

    L.getField(1, "appSecret");
    String appSecret = L.toString(-1);
    L.pop(1);

    if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret)) {
      L.unref(LuaState.REGISTRYINDEX, callbackRef);
      throw new IllegalArgumentException("Unable to find service for the request. serviceId and appSecret cannot be empty.");
    }

    // A missing timeout reads as 0 and becomes 2000, e.g. nil gives 2000 while 5000 stays 5000.
    timeout = timeout != 0 ? timeout : 2000;
    // ServiceStatusCallback holds the callback reference and the dispatcher it reports through.
    ex.a(activity, new fa(serviceId, appSecret, timeout), new ServiceStatusCallback(this, callbackRef, dispatcher));
    return 0;
  }

  /**
   * Takes the same arguments as checkServiceStatus but also needs a product name, which passes
   * through ee.a first. The check runs on a new VerifyPaymentThread, so this call returns at once.
   */
  final int verifyPayment(LuaState L) {
    CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
    int callbackRef = -1;

    try {
      L.checkType(2, LuaType.FUNCTION);
      L.pushValue(2);
      callbackRef = L.ref(LuaState.REGISTRYINDEX);
    } catch (Exception ex) {
    }

    L.getField(1, "productName");
    String productName = ee.a(L.toString(-1));
    L.pop(1);

    L.getField(1, "serviceId");
    String serviceId = L.toString(-1);
    L.pop(1);

    L.getField(1, "appSecret");
    String appSecret = L.toString(-1);
    L.pop(1);

    if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret)) {
      L.unref(LuaState.REGISTRYINDEX, callbackRef);
      throw new IllegalArgumentException("Unable to find payment for the request. productName, serviceId and appSecret cannot be empty.");
    }

    new VerifyPaymentThread(this, serviceId, appSecret, productName, callbackRef, dispatcher).start();
    return 0;
  }

  /**
   * A second call while a payment is under way is only logged. Otherwise it drops the old callback
   * and pending result, resets the UI-state flag, reads the options table in argument 1, builds
   * the payment intent and starts it with request code 234567.
   */
  final int startPayment(LuaState L) {

    if (paymentInProgress) {
      dq.a("Another payment request was ignored");
      return 0;
    }

    dq.a("Starting payment. Fortumo in-app library v9.0 build 31");

    if (paymentCallbackRef != -1) {
      L.unref(LuaState.REGISTRYINDEX, paymentCallbackRef);
      paymentCallbackRef = -1;
    }

    pendingResult = null;

    SharedPreferences prefs = activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // The same key name is passed to the payment intent below as its UI finish key.
    editor.putBoolean("plugin.fortumo.UI_STATE_CHANGE", false);
    ea.a(editor);

    try {
      L.checkType(2, LuaType.FUNCTION);
      L.pushValue(2);
      paymentCallbackRef = L.ref(LuaState.REGISTRYINDEX);
    } catch (Exception ex) {
    }

    L.getField(1, "consumable");
    // Missing fields read as false, null or 0 here, since toBoolean, toString and toNumber are
    // applied to nil.
    boolean consumable = L.toBoolean(-1);
    L.pop(1);

    L.getField(1, "displayString");
    String displayString = L.toString(-1);
    L.pop(1);

    L.getField(1, "creditsMultiplier");
    double creditsMultiplier = L.toNumber(-1);
    L.pop(1);

    L.getField(1, "icon");
    // Rounds to the nearest int, e.g. 2.6 gives 3 and -1.0 gives -1.
    int icon = (int) Math.round(L.toNumber(-1));
    L.pop(1);

    L.getField(1, "priceAmount");
    String priceAmount = L.toString(-1);
    L.pop(1);

    L.getField(1, "priceCurrency");
    String priceCurrency = L.toString(-1);
    L.pop(1);

    L.getField(1, "productName");
    String productName = L.toString(-1);
    L.pop(1);

    L.getField(1, "serviceId");
    String serviceId = L.toString(-1);
    L.pop(1);

    L.getField(1, "appSecret");
    String appSecret = L.toString(-1);
    L.pop(1);

    // A consumable payment may have no product name, but a non-consumable one must have one.
    if (!consumable && TextUtils.isEmpty(productName)) {
      throw new IllegalArgumentException("Payment is non-consumable but no valid product name was specified.");
    }

    // Only a missing value is rejected here; an empty string is passed on to the builder.
    if (serviceId == null || appSecret == null) {
      throw new IllegalArgumentException("serviceId and appSecret must be specified.");
    }

    PaymentRequestBuilder builder = new PaymentRequestBuilder();
    builder.setConsumable(consumable);

    builder.setDisplayString(displayString);
    builder.setCreditsMultiplier(creditsMultiplier);
    builder.setIcon(icon);
    builder.setPriceAmount(priceAmount);
    builder.setPriceCurrency(priceCurrency);
    builder.setProductName(productName);
    builder.setService(serviceId, appSecret);

    // log any required permission that is missing
    requirePermission(Manifest.permission.INTERNET);
    requirePermission(Manifest.permission.ACCESS_NETWORK_STATE);
    requirePermission(Manifest.permission.READ_PHONE_STATE);
    requirePermission(Manifest.permission.RECEIVE_SMS);
    requirePermission(Manifest.permission.SEND_SMS);

    Intent paymentIntent = builder.build().toIntent(activity);

    paymentIntent.putExtra("com.fortumo.android.extra.UI_FINISH_KEY", "plugin.fortumo.UI_STATE_CHANGE");
    // Unregistering first makes the next call build a fresh listener with this call's dispatcher,
    // since registerPrefsListener keeps any existing one.
    unregisterPrefsListener(L);
    registerPrefsListener(L);

    // The payment callback may have just been set, so the receiver is registered if either
    // callback exists.
    if (statusCallbackRef == -1 && paymentCallbackRef == -1) {
      unregisterStatusReceiver(L);
    } else {
      registerStatusReceiver(L);
    }

    // Set before the activity starts, so any startPayment call from here on is ignored.
    paymentInProgress = true;

    activity.startActivityForResult(paymentIntent, 234567);
    new UiStateWatcher(this).start();

    return 0;
  }

  /**
   * Returns a new table filled with the defaults consumable true, creditsMultiplier 1.0 and icon
   * -1, plus setter functions bound to this loader.
   */
  public int pushRequestBuilder(LuaState L) {

    L.newTable();
    int indexBuilder = L.getTop();
    L.pushBoolean(true);
    L.setField(indexBuilder, "consumable");
    L.pushNumber(1.0);
    L.setField(indexBuilder, "creditsMultiplier");
    L.pushNumber(-1.0);
    L.setField(indexBuilder, "icon");

    L.pushJavaFunction(new SetConsumableFunction(this));
    L.setField(indexBuilder, "setConsumable");

    L.pushJavaFunction(new SetCreditsMultiplierFunction(this));
    L.setField(indexBuilder, "setCreditsMultiplier");

    L.pushJavaFunction(new SetDisplayStringFunction(this));
    L.setField(indexBuilder, "setDisplayString");

    L.pushJavaFunction(new SetIconFunction(this));
    L.setField(indexBuilder, "setIcon");

    L.pushJavaFunction(new SetPriceAmountFunction(this));
    L.setField(indexBuilder, "setPriceAmount");

    L.pushJavaFunction(new SetPriceCurrencyFunction(this));
    L.setField(indexBuilder, "setPriceCurrency");

    L.pushJavaFunction(new SetProductNameFunction(this));
    L.setField(indexBuilder, "setProductName");

    L.pushJavaFunction(new SetServiceFunction(this));
    L.setField(indexBuilder, "setService");

    return 1;
  }


  /**
   * Sets one key; the null second key is skipped in setTypedFields.
   */
  int setTypedField(LuaState L, String key, int type) {
    return setTypedFields(L, key, null, type);
  }

  // type: 0 string, 1 and 2 number, 3 boolean
  final int setTypedFields(LuaState L, String key1, String key2, int type) {
    // The table is argument 1 and values start at argument 2, one per non-null key, so key1 takes
    // argument 2 and key2 takes argument 3.
    int tableIndex = 1;
    int valueIndex = 2;

    String[] keys = new String[]{key1, key2};

    for (int i = 0; i < keys.length; i++) {
      String key = keys[i];
      if (key != null) {

        // For strings, nil is stored as nil and so removes the field; the other types reject nil
        // through their check calls, which throw.
        if (type == 0 && L.isNil(valueIndex)) {
          L.pushNil();
        } else {

          switch (type) {
            case 0:
              L.pushString(L.checkString(valueIndex));
              break;
            case 1:
            case 2:
              L.pushNumber(L.checkNumber(valueIndex));
              break;
            case 3:
              L.pushBoolean(L.checkBoolean(valueIndex));
              break;
            default:
              L.pushNil();
              break;
          }
        }
        L.setField(tableIndex, key);
        // Advances only for keys that are set, e.g. with key1 null, key2 reads argument 2.
        valueIndex++;
      }
    }

    return 0;
  }
}
