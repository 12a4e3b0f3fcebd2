// Corona's part for the Fortumo plugin, as README's example: creates the Corona activity, loads the
// plugin as require "plugin.fortumo" does, buys a product through it. Run: mvn -q test -Dtest=CoronaExample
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
    LuaState L = new LuaState();
    // local fortumo = require "plugin.fortumo"
    L.pushJavaFunction(new LuaLoader());
    L.pushString("plugin.fortumo");
    L.call(1, 1);
    // local request = fortumo.createPaymentRequest()
    L.getField(1, "createPaymentRequest");
    L.call(0, 1);
    // request:setService("my-service-id", "my-app-secret"); request:setProductName("sword");
    // request:setConsumable(false); request:setPriceAmount("0.99"); request:setPriceCurrency("EUR")
    Object[][] sets = { { "setService", "my-service-id", "my-app-secret" }, { "setProductName", "sword" },
        { "setConsumable", false }, { "setPriceAmount", "0.99" }, { "setPriceCurrency", "EUR" } };
    for (Object[] set : sets) {
      L.getField(2, (String) set[0]);
      L.pushValue(2);
      for (int i = 1; i < set.length; i++) {
        if (set[i] instanceof Boolean) L.pushBoolean((Boolean) set[i]);
        else L.pushString((String) set[i]);
      }
      L.call(set.length, 0);
    }
    // fortumo.startPayment(request, function(result) print(result) end)
    Map<?, ?>[] got = new Map<?, ?>[1];
    L.getField(1, "startPayment");
    L.pushValue(2);
    L.pushJavaFunction(l -> {
      got[0] = new TreeMap<Object, Object>(l.toJavaObject(1, Map.class));
      return 0;
    });
    L.call(2, 0);
    // The user pays on the payment screen that the plugin opened.
    Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
    System.out.println("payment screen: " + screen.getComponent().getClassName() + " for " + screen.getStringExtra("productName"));
    Fortumo.payNext();
    Robolectric.buildActivity(PaymentActivity.class, screen).setup();
    for (int i = 0; i < 100 && got[0] == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    System.out.println("callback got: " + got[0]);
  }
}
