package com.teltevel.lib;

/**
 * Server addresses. SERVER_URL is replaced by Session.extractFromProperties with the configured
 * ANALYTICS_URL.
 */
public class Constants {
	/**
	 * Not final; HTTPUtil reads it on each request, so a replacement applies to every later call.
	 */
	public static String SERVER_URL = "http://localhost:8765/";
	// Event log path, followed by the app id
	public static final String SERVER_ALOG_URL = "alog/";
}
