// Corona's part for the Fortumo plugin (README's example): creates the Corona activity, loads the
// plugin as require does, buys a product through it. Run: mvn -q test -Dtest=CoronaExample
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.naef.jnlua.LuaState;

import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import plugin.fortumo.LuaLoader;

@RunWith(RobolectricTestRunner.class)
public class CoronaExample {
  @Test
  public void run() throws Exception {
    CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
    LuaState L = activity.runtime.getLuaState();
    // local fortumo = require "plugin.fortumo"
    L.pushJavaFunction(new LuaLoader());
    L.pushString("plugin.fortumo");
    L.call(1, 1);
    // local request = fortumo.createPaymentRequest()
    L.getField(1, "createPaymentRequest");
    L.call(0, 1);
    // request:setService("my-service", "my-secret"); request:setProductName("sword"); ...
    String[][] sets = { { "setService", "my-service", "my-secret" }, { "setProductName", "sword" },
        { "setPriceAmount", "0.99" }, { "setPriceCurrency", "EUR" } };
    for (String[] set : sets) {
      L.getField(2, set[0]);
      L.pushValue(2);
      for (int i = 1; i < set.length; i++) L.pushString(set[i]);
      L.call(set.length, 0);
    }
    // request:setConsumable(false)
    L.getField(2, "setConsumable");
    L.pushValue(2);
    L.pushBoolean(false);
    L.call(2, 0);
    // fortumo.startPayment(request, function(result) print(result) end)
    Object[] got = new Object[1];
    L.getField(1, "startPayment");
    L.pushValue(2);
    L.pushJavaFunction(l -> {
      got[0] = new TreeMap<Object, Object>(l.toJavaObject(1, Map.class));
      return 0;
    });
    L.call(2, 0);
    // The user pays on the payment screen that the plugin opened.
    Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
    System.out.println("payment screen: " + screen.getComponent().getShortClassName() + " for " + screen.getStringExtra("productName"));
    Fortumo.payNext();
    Robolectric.buildActivity(PaymentActivity.class, screen).setup();
    for (int i = 0; i < 100 && got[0] == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    System.out.println("callback got: " + got[0]);
  }
}
