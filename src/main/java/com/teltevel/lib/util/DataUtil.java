/*
 * Reads and writes single strings and ints in the app's default preferences, writing
 * synchronously.
 */
package com.teltevel.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default preferences.
 */
public class DataUtil {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putString(Context context, String key, String value) {
		// commit blocks until the value is stored, so a read right after sees it.
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * "" when the key is absent.
	 */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		// Returns 0 when the key is absent, which cannot be told apart from a stored zero.
		return prefs(context).getInt(key, 0);
	}
}
