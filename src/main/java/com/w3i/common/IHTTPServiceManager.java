/*
 * Contract for executing one Request into a Response and releasing the HTTP resources.
 */
package com.w3i.common;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public interface IHTTPServiceManager {
	Response execute(Request request) throws ClientProtocolException, IOException;

	void release();
}
