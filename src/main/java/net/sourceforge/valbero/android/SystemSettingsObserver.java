/*
 * A content observer that keeps the activity's requested orientation in step with the system
 * auto-rotate setting. When auto-rotate is on, a fixed landscape or portrait request becomes the
 * sensor variant of the same orientation; when it is off, a sensor variant is set back to the
 * fixed one. Any other requested orientation is left as it is.
 */
package net.sourceforge.valbero.android;

import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

public class SystemSettingsObserver extends ContentObserver {
	
	public SystemSettingsObserver() {
		// The Handler binds callbacks to the looper of the thread that builds the observer, so
		// that thread must have a looper.
		super(new Handler());
	}
	
	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		this.onChange(selfChange, null);
	}

	/**
	 * Switches between fixed and sensor-based orientation following the auto-rotation setting.
	 */
    @SuppressWarnings("deprecation")
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		// The sensor landscape and portrait constants only exist from API 9, so older devices are
		// left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			boolean autoRotation = Settings.System.getInt(
					NativeInterface.Activity.getContentResolver(), 
					Settings.System.ACCELEROMETER_ROTATION,
					0) != 0;
			if (autoRotation) {
				if (NativeInterface.Activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					NativeInterface.Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else if (NativeInterface.Activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					NativeInterface.Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
			else {
				if (NativeInterface.Activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
					NativeInterface.Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if (NativeInterface.Activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
					NativeInterface.Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
	}
}
