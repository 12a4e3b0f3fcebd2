/*
 * Tests Facebook login, name lookup, logout and the feed dialog under Robolectric, with the SDK's
 * base URLs and domain aimed at a local HTTP server. Each test runs init, which seeds the saved
 * token in Engine.tokenData and starts Facebook, then compares the callbacks recorded in
 * Engine.calls. Web dialogs are ended by play, which hands a redirect URL to the dialog's
 * WebViewClient. login also returns LoginActivity's result to the game activity.
 */
package com.fentario.cags.fb.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.facebook.Settings;
import com.facebook.android.Facebook;
import com.fentario.ktales.android.free.KingdomTales;
import com.sun.net.httpserver.HttpServer;

import engine.Engine;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	HttpServer server;
	String me = "{\"name\":\"Ann\"}";
	ActivityController<KingdomTales> game;

	@Before public void setUp() throws Exception {
		Engine.reset();
		// Facebook's servers, on loopback
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 200: /me gets the current value of me and all other paths get the
		// body true. me is read at request time, so reassigning it changes the next reply.
		server.createContext("/", x -> {
			byte[] b = (x.getRequestURI().getPath().equals("/me") ? me : "true").getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		String host = "127.0.0.1:" + server.getAddress().getPort();
		// The port is known only after start, so the static URLs are set here. They are set by
		// reflection and send Graph and REST calls to the loopback server.
		ReflectionHelpers.setStaticField(Facebook.class, "GRAPH_BASE_URL", "http://" + host + "/");
		ReflectionHelpers.setStaticField(Facebook.class, "RESTSERVER_URL", "http://" + host + "/");
		Settings.setFacebookDomain("@" + host); // SDK requests: https://graph.@127.0.0.1:port
		game = Start.launch();
	}

	@After public void tearDown() {
		server.stop(0);
		com.fentario.cags.store.android.NativeInterface.destroy();
		FacebookManager.Manager = null;
	}

	/**
	 * Seeds the saved token triple: the token, an absolute expiry in epoch milliseconds (now +
	 * expiresIn, so -1000 is already expired) and the name. Clearing calls first leaves only what
	 * this init triggers.
	 */
	void init(String token, long expiresIn, String name) throws Exception {
		Engine.calls.clear();
		Engine.tokenData[0] = token;
		Engine.tokenData[1] = Long.toString(System.currentTimeMillis() + expiresIn);
		Engine.tokenData[2] = name;
		Start.facebookInit(game.get(), "1", new String[] { "publish_actions" });
		idle();
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Ends the newest dialog by passing url to its WebView's shouldOverrideUrlLoading, where
	 * fbconnect redirects arrive. Afterwards the dialog must be closed.
	 */
	static void play(String url) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = ReflectionHelpers.getField(dialog, "webView");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test public void restoreAndUserName() throws Exception {
		init("tok", 3600000, "Bob");
		assertTrue(NativeInterface.isLoggedIn());
		assertEquals("[onLogin(tok," + Engine.tokenData[1] + "), setUsername(Bob)]", Engine.calls.toString());
		// With no saved name, the name comes from /me on another thread, hence await.
		init("tok", 3600000, null);
		assertTrue(Engine.await("setUsername(Ann)", 5000));
		me = "{}";
		NativeInterface.requestUsername();
		assertTrue(Engine.await("onError(No value for name)", 5000));
		assertEquals(Build.MODEL, NativeInterface.getDeviceName());
		// An expired token, or no token at all, leaves the user logged out with no callback.
		for (String token : new String[] { "tok", null }) {
			init(token, -1000, "Bob");
			assertFalse(NativeInterface.isLoggedIn());
			assertTrue(Engine.calls.isEmpty());
		}
	}

	/**
	 * Runs one login round. The LoginActivity intent is rebuilt as a page called from the game and
	 * played to url. Its result code and intent then go to the game's onActivityResult, and the
	 * callbacks of this round alone are returned.
	 */
	String login(String url) throws Exception {
		Engine.calls.clear();
		NativeInterface.login();
		idle();
		assertTrue(NativeInterface.isLoggingIn());
		IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class, started.intent);
		shadowOf(page.get()).setCallingPackage(game.get().getPackageName());
		page.setup();
		play(url);
		game.get().onActivityResult(started.requestCode, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
		idle();
		assertFalse(NativeInterface.isLoggingIn());
		return Engine.calls.toString();
	}

	@Test public void loginAndLogout() throws Exception {
		init(null, 0, null);
		assertEquals("[onLoginFail(true)]", login("fbconnect://cancel"));
		assertTrue(login("fbconnect://success?error=server_error&error_msg=Oops").matches("\\[onError\\(.*Oops.*\\)\\]"));
		login("fbconnect://success#access_token=tok2&expires_in=3600");
		assertEquals("onLogin(tok2," + Engine.tokenData[1] + ")", Engine.calls.get(0));
		// expires_in=3600 s is stored as an absolute millisecond time. The remaining time must lie
		// in (3,500,000, 3,600,000], which allows up to 100 s of test run.
		long left = Long.parseLong(Engine.tokenData[1]) - System.currentTimeMillis();
		assertTrue(left > 3500000 && left <= 3600000);
		assertTrue(Engine.await("setUsername(Ann)", 5000));
		NativeInterface.logout();
		// Index 0 is onLogin and index 1 is setUsername. The logged-in flag may clear later, so it
		// is polled for up to 100 × 20 ms = 2 s.
		assertEquals("onLogout()", Engine.calls.get(2));
		for (int i = 0; i < 100 && NativeInterface.isLoggedIn(); i++) Thread.sleep(20);
		assertFalse(NativeInterface.isLoggedIn());
	}

	@Test public void feedDialog() throws Exception {
		init(null, 0, null);
		for (String url : new String[] { "fbconnect://success?post_id=1_2", "fbconnect://cancel" }) {
			NativeInterface.showFeedDialog(new Bundle());
			idle();
			play(url);
		}
		assertEquals("[onFeedDialogComplete(), onFeedDialogCancel()]", Engine.calls.toString());
	}
}
