// Stand-in for the native engine's side of com.fentario.cags.fb.android.NativeInterface: keeps the
// token data that onLogin/setUsername save, as the engine does.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.fentario.cags.fb.android.NativeInterface")
public class ShadowFacebook {
	@Implementation protected static String[] getTokenData() { return Engine.tokenData.clone(); }
	@Implementation protected static void onLogin(String token, String tokenExpires) {
		Engine.tokenData[0] = token;
		Engine.tokenData[1] = tokenExpires;
		Engine.record("onLogin", token, tokenExpires);
	}
	@Implementation protected static void setUsername(String username) {
		Engine.tokenData[2] = username;
		Engine.record("setUsername", username);
	}
	@Implementation protected static void onLoginFail(boolean canceled) { Engine.record("onLoginFail", canceled); }
	@Implementation protected static void onLogout() {
		Engine.tokenData[0] = Engine.tokenData[1] = Engine.tokenData[2] = null;
		Engine.record("onLogout");
	}
	@Implementation protected static void onFeedDialogComplete() { Engine.record("onFeedDialogComplete"); }
	@Implementation protected static void onFeedDialogCancel() { Engine.record("onFeedDialogCancel"); }
	@Implementation protected static void onError(String error) { Engine.record("onError", error); }
}
