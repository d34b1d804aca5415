/*
 * Lets callers override just the callbacks they need.
 */
package com.teltevel.lib.listeners;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A ResponseListener whose callbacks do nothing until overridden.
 */
public class BaseResponseListener implements ResponseListener {

	public void onComplete(String response) {
	}

	public void onFileNotFoundException(FileNotFoundException e) {
	}

	public void onException(Exception e) {
	}

	public void onIOException(IOException e) {
	}

	/**
	 * Wraps the message in a JSON exception and hands it to onException, so overriding that one
	 * method also covers JSON errors.
	 */
	public void JSONException(String message) {
		onException(new org.json.JSONException(message));
	}
}
