/*
 * Callback contract a server task uses to deliver a raw response string or report a failure by
 * exception type.
 */
package com.teltevel.lib.listeners;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface ResponseListener {
	void onComplete(String response);

	void onFileNotFoundException(FileNotFoundException e);

	void onException(Exception e);

	void onIOException(IOException e);
}
