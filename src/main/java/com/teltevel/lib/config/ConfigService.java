/*
 * Loads key-value settings from the app's assets.
 */
package com.teltevel.lib.config;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class ConfigService {

	public static final String CONFIG_FILE = "config.properties";

	/**
	 * Reads assets/config.properties; null when it is absent or unreadable.
	 */
	public static Properties getProperties(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				Properties properties = new Properties();
				properties.load(in);
				return properties;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, a missing file included, yields null, so callers must check for it
			// before reading keys.
			return null;
		}
	}
}
