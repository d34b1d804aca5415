package com.teltevel.lib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.teltevel.lib.session.Session;
import com.teltevel.lib.util.ServerTask;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Runs server tasks on the session's thread pool, and gives the device facts the requests carry.
 */
public class ServerHelper {

	private Session session;

	public ServerHelper(Session session) {
		this.session = session;
	}

	public void execute(ServerTask task) {
		// The task runs on a pool thread, not the caller's, and this returns at once.
		session.getThreadPoolExecutor().execute(task);
	}

	public static JSONObject getDeviceData(Context context) {
		try {
			JSONObject device = new JSONObject();
			device.put("device_id", getDeviceId(context));
			device.put("model", Build.MODEL);
			device.put("os_version", Build.VERSION.RELEASE);
			device.put("country", getCountryName(context));
			return device;
		} catch (Exception e) {
			// null on a JSON failure, so callers must handle a missing device object.
			return null;
		}
	}

	public static String getAppName(Context context) {
		return context.getPackageName();
	}

	/**
	 * ANDROID_ID, or where the device has none, a random id kept in the app's preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The fallback id is made once and reused until the app's data is cleared.
		if (id == null || id.length() == 0) {
			SharedPreferences pref = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = pref.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit writes synchronously, so the id is stored before it is returned.
				pref.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	/**
	 * The country of the device's locale in English, or "Not Available".
	 */
	public static String getCountryName(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getDisplayCountry(Locale.ENGLISH);
		// A locale with no country, such as plain "en", gives an empty display name.
		return country.length() > 0 ? country : "Not Available";
	}
}
