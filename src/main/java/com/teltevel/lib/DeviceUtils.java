/*
 * Tells whether the device's active network is Wi-Fi or mobile data and is connected.
 */
package com.teltevel.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtils {

	public static boolean haveWifiConnection(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean haveMobileConnection(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the active network counts: with Wi-Fi active, haveMobileConnection is false even if
		// mobile data is also up, and no active network gives false.
		return info != null && info.getType() == type && info.isConnected();
	}
}
