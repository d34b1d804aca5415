package com.tapjoy;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the Tapjoy SDK's core: the URL parameters the offers feed is asked with.
 */
public class TapjoyConnectCore {

	private static String deviceId = "";

	public TapjoyConnectCore(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId = id != null ? id : "";
	}

	public static String getURLParams() {
		return "app_id=" + (TapjoyConnect.appId != null ? TapjoyConnect.appId : "")
				+ "&udid=" + deviceId
				+ "&user_id=" + getUserID();
	}

	public static String getUserID() {
		return TapjoyConnect.userId != null ? TapjoyConnect.userId : "";
	}
}
