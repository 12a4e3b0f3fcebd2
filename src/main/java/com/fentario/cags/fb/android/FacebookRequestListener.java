/*
 * Base listener for asynchronous Facebook API requests: every failure callback forwards only the
 * exception's localized message to NativeInterface.onError and ignores the state object that came
 * with the request. Subclasses need to supply only onComplete, and the four error kinds reach
 * native code the same way.
 */
package com.fentario.cags.fb.android;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Reports request errors to native code; subclasses handle the response.
 */
public abstract class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {
	
	public void onIOException(IOException e, Object state) {
		NativeInterface.onError(e.getLocalizedMessage());
	}
	
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		NativeInterface.onError(e.getLocalizedMessage());
	}
	
	public void onMalformedURLException(MalformedURLException e, Object state) {
		NativeInterface.onError(e.getLocalizedMessage());
	}
	
	public void onFacebookError(FacebookError e, Object state) {
		NativeInterface.onError(e.getLocalizedMessage());
	}
}
