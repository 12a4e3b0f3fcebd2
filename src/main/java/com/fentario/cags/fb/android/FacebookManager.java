/*
 * Wraps the older Facebook SDK session for native code. The constructor restores a saved token
 * from native storage, login and the feed dialog are posted to the UI thread, and results go back
 * through the package's native callbacks. A single instance is kept in the static Manager field,
 * and the anonymous listeners reach their state through that field rather than through their
 * enclosing object. LoggingIn is true only while an authorize dialog is pending.
 */
package com.fentario.cags.fb.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	
	public static FacebookManager Manager = null;
	
	public String[] Permissions = null;
	public Facebook Facebook = null;
	public AsyncFacebookRunner AsyncFacebook = null;
	public Activity Activity = null;
	/**
	 * Set before authorize starts and cleared in each of the four dialog callbacks, so isLoggingIn
	 * in the native bridge stays true until one of them fires.
	 */
	public boolean LoggingIn = false;
	/**
	 * Handed to the UI-thread runnable in showFeedDialog, which reads the field when it runs and
	 * so sees the latest value stored.
	 */
	public Bundle Parameters = null;
	
	public FacebookManager(final Activity activity, final String appId, String[] permissions) {
		Manager = this;
		Permissions = permissions;
		Activity = activity;
		Facebook = new Facebook(appId);
		AsyncFacebook = new AsyncFacebookRunner(Facebook);
		LoggingIn = false;
		// Restore saved token data from native code
		String[] tokenData = NativeInterface.getTokenData();
		// Token and expiry slots must be non-null to restore a session; the expiry
		// must parse as a long or the constructor throws.
		if (tokenData[0] != null && tokenData[1] != null) {
			Facebook.setAccessToken(tokenData[0]);
			Facebook.setAccessExpires(Long.parseLong(tokenData[1]));
			// Restored values only count if the SDK still sees them as a valid session; a token
			// that is no longer valid is kept but not reported as a login.
			if (isLoggedIn()) {
				NativeInterface.onLogin(tokenData[0], tokenData[1]);
				if (tokenData[2] != null && !tokenData[2].isEmpty()) {
					NativeInterface.setUsername(tokenData[2]);
				}
                else {
                    // With no stored name, the username is fetched again on the UI thread.
                    Activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Manager.requestUsername();
                        }
                    });
                }
			}
		}
	}
	
	public void login() {
		if (!isLoggedIn()) {
			LoggingIn = true;
			Activity.runOnUiThread(new Runnable() { public void run() {
					Manager.Facebook.authorize(Manager.Activity, Manager.Permissions, new FacebookDialogListener() {
				    	@Override
				        public void onComplete(Bundle values) {
				    		Manager.LoggingIn = false;
				    		// Expiry is passed as a decimal string, the same form the constructor
				    		// later parses back with Long.parseLong.
				    		NativeInterface.onLogin(Manager.Facebook.getAccessToken(), Long.toString(Manager.Facebook.getAccessExpires()));
				    		Manager.requestUsername();
				    	}
						@Override
						public void onCancel() {
							Manager.LoggingIn = false;
							NativeInterface.onLoginFail(true);
						}
				    	@Override
				    	public void onFacebookError(FacebookError e) {
				    		Manager.LoggingIn = false;
				    		super.onFacebookError(e);
				    	}
				    	@Override
				    	public void onError(DialogError e) {
				    		Manager.LoggingIn = false;
				    		super.onError(e);
				    	}
			    	}); }
			});
		}
	}
	
	public void logout() {
		// onLogout is called straight after the asynchronous logout is started, without waiting
		// for its result.
		AsyncFacebook.logout(Activity, new FacebookRequestListenerEmpty());
		NativeInterface.onLogout();
	}
	
	public boolean isLoggedIn() {
		return Facebook.isSessionValid();
	}
	
	public void requestUsername() {
		// Asks the Graph API for the current user and passes its name field to native code; a
		// reply that is not JSON or has no name goes to onError instead.
		AsyncFacebook.request("me", new FacebookRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				try {
					NativeInterface.setUsername( new JSONObject(response).getString("name") );
				} catch (JSONException e) {
					NativeInterface.onError(e.getLocalizedMessage());
				}
			}
		});
	}
	
	public void showFeedDialog(Bundle parameters) {
		Parameters = parameters;
		Activity.runOnUiThread(new Runnable() { public void run() {
			Manager.Facebook.dialog(Manager.Activity, "feed", Manager.Parameters, new FacebookDialogListener() {
				@Override
				public void onComplete(Bundle values) {
					NativeInterface.onFeedDialogComplete();
				}
				@Override
				public void onCancel() {
					NativeInterface.onFeedDialogCancel();
				}
			}); }
		});
	}
	
	public static void onResume() {
		if (Manager != null) {
			// No listener is given, so the outcome of any token extension is not reported.
			Manager.Facebook.extendAccessTokenIfNeeded(Manager.Activity, null);
		}
	}
	
	public static void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (Manager != null) {
			// Forwards the activity result so a pending authorize call can finish and fire its
			// dialog listener.
			Manager.Facebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
}
