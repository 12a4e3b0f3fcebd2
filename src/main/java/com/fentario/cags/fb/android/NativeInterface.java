/*
 * Bridges native code and the Facebook session. The native methods declared here are the callbacks
 * that FacebookManager invokes, and each static method forwards to the shared
 * FacebookManager.Manager, so init must run before any of the others.
 */
package com.fentario.cags.fb.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

class NativeInterface {
	
	public static native String[] getTokenData();
	public static native void onLogin(String token, String tokenExpires);
	public static native void setUsername(String username);
	public static native void onLoginFail(boolean canceled);
	public static native void onLogout();
	public static native void onFeedDialogComplete();
	public static native void onFeedDialogCancel();
	public static native void onError(String error_string);
	
	public static void init(Activity activity, String appId, String[] permissions) {
		// The constructor already stores itself in Manager, so this assignment sets the same
		// instance.
		FacebookManager.Manager = new FacebookManager(activity, appId, permissions);
	}
	public static void login() {
		FacebookManager.Manager.login();
	}
	public static void logout() {
		FacebookManager.Manager.logout();
	}
	public static boolean isLoggedIn() {
		return FacebookManager.Manager.isLoggedIn();
	}
	public static boolean isLoggingIn() {
		return FacebookManager.Manager.LoggingIn;
	}
	public static String getDeviceName() {
		return Build.MODEL;
	}
	public static void requestUsername() {
        FacebookManager.Manager.requestUsername();
    }
	/**
	 * Parameters arrive untyped and are cast to Bundle, so any other type throws
	 * ClassCastException.
	 */
	public static void showFeedDialog(Object parameters) {
		FacebookManager.Manager.showFeedDialog((Bundle)parameters);
	}
}
