/*
 * Static bridge between the activity and native code. The native methods are called from Java
 * event handlers, and the other static methods post keyboard and dialog work to the UI thread. The
 * static fields are filled by Activity.onCreate and must be set before any of this runs.
 */
package net.sourceforge.valbero.android;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Static bridge between native code and the activity.
 */
public class NativeInterface {
	
	public static android.app.Activity Activity = null;
	public static net.sourceforge.valbero.android.Activity AprilActivity = null;
	/**
	 * Read only when the posted runnable runs, so when calls arrive quickly the last value set
	 * wins.
	 */
	public static boolean KeyboardVisible = false;
	
	/**
	 * Implemented in a native library that must be loaded before the first call; otherwise the
	 * call throws UnsatisfiedLinkError.
	 */
	public static native void onTouch(int type, float x, float y, int index);
	public static native void onWindowFocusChanged(boolean focused);
	public static native void onDialogCancel();
	public static native void onKeyDown(int keyCode, int unicode);
	public static native void onKeyUp(int keyCode, int unicode);
	public static native void onDrawFrame();
	public static native void onSurfaceChanged(int width, int height);
	
	/**
	 * Called by native code to show or hide the soft keyboard.
	 */
	public static void setKeyboardVisible(boolean visible) {
		KeyboardVisible = visible;
		updateKeyboard();
	}
	
	public static void updateKeyboard() {
		// Posted because callers may not be on the UI thread, where input-method calls belong.
		Activity.runOnUiThread(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager)Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (KeyboardVisible) {
					imm.showSoftInput(AprilActivity.GlView, 0);
				}
				else {
					imm.hideSoftInputFromWindow(AprilActivity.GlView.getWindowToken(), 0);
				}
			} });
	}
	
	public static void showMessageBox(final String title, final String text, final String cancel) {
		Activity.runOnUiThread(new Runnable() {
			public void run() {
				// Not cancelable, so the only way to close it is the single button with the given
				// label.
				new AlertDialog.Builder(Activity).setTitle(title).setMessage(text).setCancelable(false)
					.setNegativeButton(cancel, new net.sourceforge.valbero.android.DialogListener.Cancel()).show();
			} });
	}
}
