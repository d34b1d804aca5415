/*
 * Wraps android.util.Log under one fixed tag, and every level drops its message unless
 * enableLogging(true) has been called.
 */
package com.w3i.common;

public class Log {

	/**
	 * This is static, so one enableLogging call affects every caller in the process.
	 */
	private static boolean showLog = false;
	private static String TAG = "PublisherSdk";
	
	public static void enableLogging(boolean showLog) {
		Log.showLog = showLog;
	}
	
	public static void i(String message) {
		if (showLog) {
			android.util.Log.i(TAG, message);
		}		
	}
	
	public static void e(String message) {
		if (showLog) {
			android.util.Log.e(TAG, message);
		}
	}
	
	public static void w(String message) {
		if (showLog) {
			android.util.Log.w(TAG, message);
		}
	}

	public static void d(String message) {
		if (showLog) {
			android.util.Log.d(TAG, message);
		}
	}

	public static void v(String message) {
		if (showLog) {
			android.util.Log.v(TAG, message);
		}
	}	
}
