package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the Tapjoy SDK's connection (an ad service): it keeps the app id, secret and user
 * and hands out a plain placeholder banner whose tag is its click URL.
 */
public class TapjoyConnect {

	private static TapjoyConnect instance;

	static Context context;
	static String appId;
	static String secretKey;
	static String userId;
	private String bannerSize;

	public static void requestTapjoyConnect(Context ctx, String tapjoyAppId, String tapjoySecretKey) {
		context = ctx;
		appId = tapjoyAppId;
		secretKey = tapjoySecretKey;
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String id) {
		userId = id;
	}

	public void setBannerAdSize(String size) {
		bannerSize = size;
	}

	public void enableBannerAdAutoRefresh(boolean enable) {
	}

	/**
	 * Hands back a local view at once; the Tapjoy SDK fetches banners online.
	 */
	public void getDisplayAd(TapjoyDisplayAdNotifier notifier) {
		View ad = new View(context);
		ad.setBackgroundColor(Color.rgb(255, 152, 0));
		ad.setTag("https://ws.tapjoyads.com/display_ad/click?size=" + bannerSize + "&"
				+ TapjoyConnectCore.getURLParams());
		notifier.getDisplayAdResponse(ad);
	}
}
