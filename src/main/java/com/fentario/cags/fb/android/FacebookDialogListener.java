package com.fentario.cags.fb.android;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Reports dialog errors to native code; subclasses handle completion and cancel.
 */
public abstract class FacebookDialogListener implements Facebook.DialogListener {
	
	/**
	 * Only the localized message reaches native code; both error kinds end up in the same native
	 * onError call.
	 */
	public void onFacebookError(FacebookError e) {
		NativeInterface.onError(e.getLocalizedMessage());
	}
	
	public void onError(DialogError e) {
		NativeInterface.onError(e.getLocalizedMessage());
	}
}
