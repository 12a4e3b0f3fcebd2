/*
 * Request listener that drops the response and every failure, so a request given it reports
 * nothing to native code.
 */
package com.fentario.cags.fb.android;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Ignores the response and every error.
 */
public class FacebookRequestListenerEmpty implements AsyncFacebookRunner.RequestListener {
	/**
	 * The response string is discarded unread, and the error callbacks below leave no trace
	 * either.
	 */
	public void onComplete(String response, Object state) {}
	public void onIOException(IOException e, Object state) {}
	public void onFileNotFoundException(FileNotFoundException e, Object state) {}
	public void onMalformedURLException(MalformedURLException e, Object state) {}
	public void onFacebookError(FacebookError e, Object state) {}
}
