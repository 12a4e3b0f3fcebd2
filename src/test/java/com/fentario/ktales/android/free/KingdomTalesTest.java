/*
 * Brings up the game activity with Start.launch under Robolectric. The activity must register with
 * NativeInterface and show its GL view, and route lifecycle calls and results to the store and
 * FacebookManager in a set order. Touch, focus, keyboard and text input must reach the callbacks
 * in Engine.calls. Other tests cover orientation under the system auto-rotate setting, message-box
 * cancel, the hardware-id fallback and URL opening. tearDown clears the static store and
 * FacebookManager.Manager.
 */
package com.fentario.ktales.android.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.facebook.android.Facebook;
import com.fentario.cags.fb.android.FacebookManager;
import com.fentario.cags.store.android.StoreNook;

import engine.Engine;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import net.sourceforge.valbero.android.NativeInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class KingdomTalesTest {
	final List<String> routed = new ArrayList<String>();

	@Before public void setUp() { Engine.reset(); }

	@After public void tearDown() {
		com.fentario.cags.store.android.NativeInterface.destroy();
		FacebookManager.Manager = null;
	}

	@Test public void startShowsGlViewAndRoutesLifecycleAndResults() throws Exception {
		ActivityController<KingdomTales> controller = Start.launch();
		KingdomTales activity = controller.get();
		assertSame(activity, NativeInterface.Activity);
		assertSame(activity, NativeInterface.AprilActivity);
		assertSame(activity.GlView, activity.findViewById(85180143));
		assertTrue(activity.GlView.isShown());

		// The recording store claims only request code 1. Facebook still gets results 1 and 2 in
		// the expected list, so every result goes to both.
		com.fentario.cags.store.android.NativeInterface.Store = new StoreNook() {
			@Override public void onStart() { routed.add("store.onStart"); }
			@Override public void onResume() { routed.add("store.onResume"); }
			@Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				return routed.add("store.result" + requestCode) && requestCode == 1;
			}
		};
		FacebookManager.Manager = new FacebookManager(activity, "1", new String[0]);
		FacebookManager.Manager.Facebook = new Facebook("1") {
			@Override public void authorizeCallback(int requestCode, int resultCode, Intent data) {
				routed.add("facebook.result" + requestCode);
			}
			@Override public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
				return routed.add("facebook.extend");
			}
		};
		// The pause, stop, start, resume cycle must give store.onStart, then the token extension,
		// then store.onResume, with nothing recorded for pause or stop.
		controller.pause().stop().start().resume();
		activity.onActivityResult(1, 0, null);
		activity.onActivityResult(2, 0, null);
		assertEquals("[store.onStart, facebook.extend, store.onResume, store.result1, facebook.result1, store.result2, facebook.result2]",
			routed.toString());
	}

	@Test public void inputReachesEngine() throws Exception {
		KingdomTales activity = Start.launch().get();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 10; at[1].x = 30; at[1].y = 40;
		// The GL thread waits on this latch, so the touch is handled before either pointer reaches
		// the engine. countDown releases it.
		final CountDownLatch held = new CountDownLatch(1);
		activity.GlView.queueEvent(new Runnable() {
			public void run() { try { held.await(); } catch (InterruptedException e) {} } });
		// Pointer index 1 sits in the bits above 8 (1 << 8), so pointer 1 at (30,40) is the one
		// going down. Both pointers are reported: onTouch(0,30.0,40.0,1) and
		// onTouch(0,10.0,0.0,0).
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		assertTrue(activity.GlView.onTouchEvent(touch));
		// The event is recycled while the GL thread is still held, so the values that arrive later
		// must already have been copied out.
		touch.recycle();
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0);
		held.countDown();
		assertTrue(Engine.await("onTouch(0,30.0,40.0,1)", 5000));
		assertTrue(Engine.calls.contains("onTouch(0,10.0,0.0,0)"));
		// A cancel is not consumed.
		assertFalse(activity.GlView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0)));

		// With KeyboardVisible set, regained focus shows the soft keyboard once the looper runs,
		// and the focus change reaches the engine. setKeyboardVisible(false) hides the keyboard
		// again.
		NativeInterface.KeyboardVisible = true;
		activity.GlView.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(InputMethodManager.class);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertTrue(Engine.await("onWindowFocusChanged(true)", 5000));
		NativeInterface.setKeyboardVisible(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		// Deleting surrounding text is reported as a DEL key press, with onKeyDown recorded before
		// onKeyUp.
		activity.GlView.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(3, 0);
		assertTrue(Engine.await("onKeyUp(" + KeyEvent.KEYCODE_DEL + ",0)", 5000));
		int down = Engine.calls.indexOf("onKeyDown(" + KeyEvent.KEYCODE_DEL + ",0)");
		assertTrue(down >= 0 && down < Engine.calls.indexOf("onKeyUp(" + KeyEvent.KEYCODE_DEL + ",0)"));
	}

	static int rotate(KingdomTales activity, int requested, int autoRotation) {
		activity.setRequestedOrientation(requested);
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autoRotation);
		activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getRequestedOrientation();
	}

	/**
	 * Auto-rotate on (1) turns LANDSCAPE into SENSOR_LANDSCAPE, and off (0) turns SENSOR_PORTRAIT
	 * into PORTRAIT. REVERSE_LANDSCAPE stays as it is even with auto-rotate on.
	 */
	@Test public void autoRotationFollowsSystemSetting() throws Exception {
		KingdomTales activity = Start.launch().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, rotate(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, rotate(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, 0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, rotate(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 1));
	}

	@Test public void messageBoxCancelReachesEngine() throws Exception {
		Start.launch();
		NativeInterface.showMessageBox("Title", "Text", "Cancel");
		shadowOf(Looper.getMainLooper()).idle();
		// The third argument labels the negative button, and clicking it must reach the engine as
		// onDialogCancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.await("onDialogCancel()", 5000));
	}

	@Test public void deviceServices() throws Exception {
		KingdomTales activity = Start.launch().get();
		// ANDROID_ID is used when set, and an empty one falls back to Build.DEVICE.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
		assertEquals("android-id", com.fentario.cags.android.NativeInterface.getUniqueHardwareId());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		assertEquals(Build.DEVICE, com.fentario.cags.android.NativeInterface.getUniqueHardwareId());

		// An http URL opens as ACTION_VIEW. A nookapps details link becomes the shop-details
		// action with the URL's ean (123) as an extra and no data.
		com.fentario.cags.android.NativeInterface.openUrl("http://example.com/page");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/page", view.getDataString());
		com.fentario.cags.android.NativeInterface.openUrl("nookapps://details?ean=123");
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", shop.getAction());
		assertEquals("123", shop.getStringExtra("product_details_ean"));
		assertNull(shop.getData());
	}
}
