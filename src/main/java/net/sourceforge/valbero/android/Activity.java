/*
 * Game activity that shows a GLSurfaceView, publishes itself to NativeInterface, watches the
 * accelerometer-rotation system setting and queues key presses and releases to native code. GL
 * rendering pauses and resumes with the activity.
 */
package net.sourceforge.valbero.android;

import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

/**
 * The game's activity: shows the GL view and hands keys to native code on the GL thread.
 */
public class Activity extends android.app.Activity {
	
	public GLSurfaceView GlView = null;
	public boolean OuyaKeyboardFix = false;
	protected SystemSettingsObserver systemSettingsObserver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so that NativeInterface's static methods can reach this
		// activity.
		NativeInterface.Activity = this;
		NativeInterface.AprilActivity = this;
		this.GlView = new GLSurfaceView(this);
		this.setContentView(this.GlView);
		this.systemSettingsObserver = new SystemSettingsObserver();
		this.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
				false, this.systemSettingsObserver);
		// Runs the observer once now, instead of waiting for the first change of the setting.
		this.systemSettingsObserver.onChange(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.GlView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.GlView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the observer is not called after the
		// activity is gone.
		this.getContentResolver().unregisterContentObserver(this.systemSettingsObserver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		final int unicode = event.getUnicodeChar();
		this.GlView.queueEvent(new Runnable() {
			public void run() {
				NativeInterface.onKeyDown(keyCode, unicode);
			} });
		// Returning true marks every key as handled, so the system's default action, such as Back
		// finishing the activity, does not run.
		return true;
	}
	
	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		final int unicode = event.getUnicodeChar();
		this.GlView.queueEvent(new Runnable() {
			public void run() {
				NativeInterface.onKeyUp(keyCode, unicode);
			} });
		return true;
	}
}
