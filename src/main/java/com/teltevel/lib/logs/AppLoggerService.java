/*
 * Wakeful background service that reports one notification_sent event per intent, using the rule
 * name from the ruleName extra. It reinitializes AppLogger from stored values, builds a
 * notification_event JSON payload, lets AppLogger.getEventObject add identity fields and the
 * target URL, then posts the map itself synchronously as a form-encoded POST instead of using
 * AppLogger's async sender. Errors at each stage are printed and not rethrown.
 */
package com.teltevel.lib.logs;

import android.content.Intent;

import com.teltevel.lib.helpers.ServerHelper;
import com.teltevel.lib.util.DataUtil;
import com.teltevel.lib.util.HTTPUtil;
import com.nordadex.lib.messaging.NotificationPrefUtils;
import com.nordadex.lib.messaging.WakefulIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a "notification sent" event for the given rule to the logging server.
 * */
public class AppLoggerService extends WakefulIntentService {


	public AppLoggerService() {
		super(TAG);
	}

	private static final String TAG = "AppLoggerService";

	@Override
	public void onCreate() {
		super.onCreate();

	}


	@Override
	protected void doWakefulWork(Intent intent) {

		// A missing extra leaves ruleName null, so the synchronized block below throws
		// NullPointerException, which is caught and printed here.
		String ruleName = intent.getStringExtra("ruleName");
		try {
			sendEventLogsToServer(ruleName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void sendEventLogsToServer(String ruleName)
			throws Exception {
		// Locks on the rule name String object, so only calls holding that same instance are
		// serialized.
		synchronized (ruleName) {
			try{
				// Overwrites AppLogger's static fields from stored values; the fifth argument puts
				// the stored session_secret into the game id slot, so the posted gameId field
				// carries it.
				AppLogger.initialize(getApplicationContext(), getPackageName(), DataUtil.getString(this, "flurry_key"), NotificationPrefUtils.getUserId(this), DataUtil.getString(this, "session_secret"));
				JSONObject notificationObject = new JSONObject();
				JSONObject notificationData = new JSONObject();
				notificationData.put("event_type", "notification_sent");
				notificationData.put("device_id", ServerHelper.getDeviceId(this));
				notificationData.put("pkg_name", getPackageName());
				notificationData.put("notif_name", ruleName);
				// notif_send is the current epoch time in milliseconds; notif_select starts at 0.
				notificationData.put("notif_send", System.currentTimeMillis());
				notificationData.put("notif_select", 0);
				notificationObject.put("notification_event", notificationData);
				// The whole payload becomes the string value of the notification_event parameter,
				// e.g. {"notification_event":{"event_type":"notification_sent",...}}.
				HashMap<String, String> parameters = AppLogger.getEventObject("notification_event", notificationObject.toString());
				doInBackground(parameters);
			}catch(Exception e){
				System.out.println(e.getMessage());
			}

		}
	}
	
	/**
	 * Mutates params by removing "URL" before encoding, so the address is not sent as a form
	 * field; a null map throws inside the try and is only printed, and the method always returns
	 * null.
	 */
	protected Long doInBackground(HashMap<String, String> params) {
		try {

			URL url = new URL(params.get("URL"));
			params.remove("URL");
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

			httpCon.setDoOutput(true);
			String charset = "UTF-8";
			httpCon.setRequestProperty("Accept-Charset", charset);
			httpCon.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded" + ";charset=" + charset);

			httpCon.setRequestMethod("POST");
			OutputStream output = null;
			try {
				output = httpCon.getOutputStream();
				String strData = HTTPUtil.encodeUrl(params, null);
				output.write(strData.getBytes(charset));
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException logOrIgnore) {
					}
				}
			}

			// getInputStream completes the request and throws IOException for HTTP error statuses,
			// caught below; the body read is discarded.
			read(httpCon.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Drains the stream as UTF-8 in 5000-char chunks; an IOException mid-read is swallowed and the
	 * text so far returned, and the reader is closed either way.
	 */
	private static String read(InputStream in) throws IOException {

		InputStreamReader input = new InputStreamReader(in,
				"UTF-8");

		final char[] buffer = new char[5000];
		StringBuilder output = new StringBuilder(5000);
		try {
			for (int read = input.read(buffer, 0, buffer.length); read != -1; read = input
					.read(buffer, 0, buffer.length)) {
				output.append(buffer, 0, read);
			}
		} catch (IOException e) {
		} finally {
			input.close();
		}
		return output.toString();
	}


}
