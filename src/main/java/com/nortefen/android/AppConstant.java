/*
 * Holds app-wide constants: list row type codes, device layout types, preference keys, timings and
 * ad network keys. A static initializer runs once when the class loads and sets MODE from the
 * build string. It then picks FLURRY_KEY from MODE, so MODE must be set first.
 */
package com.nortefen.android;

/**
 * Constant values.
 */
public class AppConstant {
	// build aware constants
	static final String MODE_BUILD = "@MODE_BUILD@";
	public static final String MODE_QA = "qa";
	public static final String MODE_PRODUCTION = "production";

	// Adwhirl Ad Network
	static final String ADWHIRL_KEY = "YOUR_ADWHIRL_KEY";
	static final String TAPJOY_APPID = "YOUR_TAPJOY_APP_ID";

	public static String MODE;

	/**
	 * Row type codes that AppListAdapter reads from each Deal; TOTAL_LIST_ITEM_TYPE is reported as
	 * the view type count, so it must stay one above the largest code.
	 */
	public static final int MAIN_APPS = 0;
	public static final int OTHER_APPS = 1;
	public static final int ADS = 2;
	public static final int TOTAL_LIST_ITEM_TYPE = 3;
	public static final String MARKET_URL_PREFIX = "http://market.android.com/details?id=";
	public static final int PHONE_TYPE = 0; // Layout resolution type
	public static final int TABLET_TYPE = 1; // Tablet type
	public static final int NOTIFICATION_DELAY = 5000;

	public static final String KEY_SHOW_EXIT_MESSAGE = "ShowExitMessage";
	public static final String KEY_SHOW_RATE_MESSAGE_BEFORE = "ShowRateMessage";
	public static final String KEY_SHOWED_RATE_MESSAGE_BEFORE = "DisplayedRateMessage";
	
	public static final boolean ENABLE_ADS = true;
	public static final String UTF8_ENCODING = "UTF-8";

	public static final String ITEM_TYPE_EMBED_CONTENT = "embed";
	
// Animation time
	public static final int ANIMATION_DURATION = 800; // 0.80 seconds
	public static final int LOADING_ANIMATION_MAX_MILLISECONDS = 15000;

	private static final String FLURRY_KEY_PRODUCTION = "";
	private static final String FLURRY_KEY_QA = "YOUR_FLURRY_KEY";

	// Flurry Ad Network
	static final String FLURRY_KEY;

	static {
		if (!MODE_BUILD.contains("MODE_BUILD")) {
			MODE = MODE_BUILD;
		} else {
			MODE = MODE_QA;
		}
		// Only an exact match with production selects the production key; qa or any other mode
		// gets the QA key.
		FLURRY_KEY = (MODE.equals(MODE_PRODUCTION)) ? FLURRY_KEY_PRODUCTION : FLURRY_KEY_QA;
	}

}
