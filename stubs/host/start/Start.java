// The start: runs the game's activity in Robolectric (the Android host), as Android launches it,
// then makes the start-up calls that the native engine makes. Run: mvn -q test -Dtest=Start
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fentario.cags.fb.android.FacebookManager;
import com.fentario.cags.store.android.NativeInterface;
import com.fentario.ktales.android.free.KingdomTales;

import engine.Engine;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Grants the manifest's permissions and launches KingdomTales from its LAUNCHER intent. */
	public static ActivityController<KingdomTales> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Grants every requested permission up front; on Android, dangerous permissions stay
		// denied until the user allows them at run time.
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return Robolectric.buildActivity(KingdomTales.class, pm.getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	public static void facebookInit(Activity activity, String appId, String[] permissions) throws Exception {
		Method init = Class.forName("com.fentario.cags.fb.android.NativeInterface")
			.getMethod("init", Activity.class, String.class, String[].class);
		init.setAccessible(true);
		init.invoke(null, activity, appId, permissions);
	}

	@Test
	public void run() throws Exception {
		KingdomTales activity = launch().get();
		PlayBillingService.register(activity.getApplication());
		NativeInterface.init(activity, activity.getPackageName());
		facebookInit(activity, System.getProperty("facebook.appId", "1000000000000"), new String[] { "publish_actions" });
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("store: " + NativeInterface.StoreName);
		System.out.println("facebook logged in: " + FacebookManager.Manager.isLoggedIn());
		System.out.println("hardware id: " + com.fentario.cags.android.NativeInterface.getUniqueHardwareId());
		System.out.println("engine was told: " + Engine.calls);
	}
}
