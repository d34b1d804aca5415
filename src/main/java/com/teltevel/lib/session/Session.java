/*
 * Holds app-wide configuration and session state as an abstract Android Application. onCreate
 * loads Properties through ConfigService and passes them to extractFromProperties. That method
 * fills the ad flags, the Flurry key, the TapJoy ids, the market prefix and the server URL, and
 * copies the URL into Constants.SERVER_URL. Those getters return loaded values only after onCreate
 * has run with non-null properties. The user, session id, both executors, MODE_BUILD and
 * marketUrlPrefix are static, so every instance shares them, and each constructor or setter call
 * replaces them.
 */
package com.teltevel.lib.session;

import android.app.Application;

import com.teltevel.lib.Constants;
import com.teltevel.lib.config.ConfigService;
import com.teltevel.lib.model.User;
import com.teltevel.lib.util.CSVReader;
import com.teltevel.lib.util.IDThreadPoolExecutor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class Session extends Application {

	public static final String MODE_QA = "qa";
	public static final String MODE_PRODUCTION = "production";

	// reference to flurry key
	private String flurry_key;

	// reference to tapjoy app id
	private String tapjoy_app_id;
	// reference to tapjoy secret key
	private String tapjoy_scret_key;
	// reference to tap_joy_ppa_id for level 2
	private String tap_joy_ppaid_2;

	// market type google or amazon
	private String market_type;

	// market url prefix
	public static String marketUrlPrefix;

	public String server_url;

	private boolean ad_cross_sell;

	private boolean ad_tapjoy;

	private Properties properties = null;

	public boolean useTraceView = false;

	private String SharedSecret = null;

	private static IDThreadPoolExecutor tpe;

	private static IDThreadPoolExecutor now_tpe;

	private static User user; // user object
	private static String session_id; // session id

	private static String MODE_BUILD = MODE_QA;

	/**
	 * isAddSupported compares this, ignoring case, with the second column of the CSV.
	 */
	private final String NO_ADS = "no_ads";

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Parses the flags with Boolean.valueOf after trimming, so only a case-insensitive "true"
	 * enables them, and missing keys give false. MODE_BUILD and MARKET_PLACE must be present,
	 * because equalsIgnoreCase is called on them. Example: MODE_BUILD "Production" with AD_TAP_JOY
	 * " true " selects FLURRY_KEY_PRODUCTION_WITH_ADS and the two TAPJOY WITH_ADS values.
	 */
	public boolean extractFromProperties(Properties properties) {
		useTraceView = Boolean.valueOf(properties.getProperty("useTraceView", "false").trim());
		SharedSecret = (String) properties.get("shared_secret");

		ad_tapjoy = Boolean.valueOf(properties.getProperty("AD_TAP_JOY", "false").trim());

		ad_cross_sell = Boolean.valueOf(properties.getProperty("AD_CROSS_SELL", "false").trim());

		MODE_BUILD = (String) properties.get("MODE_BUILD");

		// select flurry key as per configuration
		if (MODE_BUILD.equalsIgnoreCase(MODE_PRODUCTION)) {
			flurry_key = ad_tapjoy ? (String) properties.get("FLURRY_KEY_PRODUCTION_WITH_ADS") : (String) properties.get("FLURRY_KEY_PRODUCTION_WITHOUT_ADS");
		} else {
			flurry_key = (String) properties.get("FLURRY_KEY_QA");

		}

		// select tapjoy app id as per configuration
		if (ad_tapjoy == true) {
			tapjoy_app_id = (String) properties.get("TAPJOY_APPID_WITH_ADS");
			tapjoy_scret_key = (String) properties.get("TAPJOY_SECRET_KEY_WITH_ADS");
		} else {
			tapjoy_app_id = (String) properties.get("TAPJOY_APPID_WITHOUT_ADS");
			tapjoy_scret_key = (String) properties.get("TAPJOY_SECRET_KEY_WITHOUT_ADS");
		}

		// Chooses the prefix below; a value other than google or amazon leaves the static
		// marketUrlPrefix unchanged.
		market_type = (String) properties.get("MARKET_PLACE");

		// market url prefix is chosen by market type
		if (market_type.equalsIgnoreCase("google")) {
			marketUrlPrefix = (String) properties.get("MARKET_URL_PREFIX_GOOGLE");
		} else if (market_type.equalsIgnoreCase("amazon")) {
			marketUrlPrefix = (String) properties.get("MARKET_URL_PREFIX_AMAZON");
		}

		// Server url is copied over to the Constants class
		server_url = (String) properties.get("ANALYTICS_URL");
		Constants.SERVER_URL = server_url;

		// TapJoy PPA ID Level 2 is not compulsory
		// so only wrapped the get in a temp object to check for null
		Object temp = properties.get("TAPJOY_PPA_ID_LEVEL_2");
		if (temp != null) {
			tap_joy_ppaid_2 = (String) temp;
		}

		return true;
	}

	/**
	 * Every construction replaces the static user and both executors. The two executors take the
	 * same 2, 5 and 10-second arguments and differ only in queue capacity, 100 for tpe and 5 for
	 * now_tpe.
	 */
	public Session() {
		user = new User();
		tpe = new IDThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100));
		now_tpe = new IDThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(5));
	}

	/**
	 * return tpe
	 * 
	 * @return
	 */
	public IDThreadPoolExecutor getThreadPoolExecutor() {
		return tpe;
	}

	/**
	 * return now_tpe
	 * 
	 * @return
	 */
	public IDThreadPoolExecutor getNowThreadPoolExecutor() {
		return now_tpe;
	}

	public void create_Session() {

	}

	public String get_shared_secret() {

		return SharedSecret;
	}

	public void set_shared_secret(String s) {

		SharedSecret = s;
	}

	public String get_session_id() {
		return session_id;
	}

	public void set_session_id(String s) {
		session_id = s;
	}

	public User get_user() {

		return user;
	}

	public void set_user(User u) {

		user = u;
	}

	public String getSharedSecret() {
		return SharedSecret;
	}

	public boolean isTapjoyAdEnabled() {
		return ad_tapjoy;
	}

	public boolean isCrossSellAdEnabled() {
		return ad_cross_sell;
	}

	public String getFlurryKey() {
		return flurry_key;
	}

	public String getTapjoyAppId() {
		return tapjoy_app_id;
	}

	public String getTapJoySecretKey() {
		return tapjoy_scret_key;
	}

	public String getAppName() {
		return this.getPackageName();
	}

	/**
	 * Joins the static prefix set by extractFromProperties with the application package name.
	 */
	public String getMarketURL() {
		return marketUrlPrefix + this.getPackageName();
	}

	public String getMarketType() {
		return market_type;
	}

	public String getTapJoyPPAId(int level) {
		// always the level two id
		return tap_joy_ppaid_2;
	}

	/**
	 * Returns false at once for "Not Available". Otherwise it reads no_ads_by_country.csv from the
	 * assets and stops at the first row whose first column matches the country, ignoring case.
	 * That row gives false if its second column is "no_ads", and true otherwise. Example: the row
	 * "FR,no_ads" with country "fr" gives false. When no row matches, or an IOException occurs,
	 * the result is true.
	 */
	public boolean isAddSupported(String country) {

		if (country.equalsIgnoreCase("Not Available")) {
			return false;
		}

		String[] nextLine = null;
		List<String[]> list = new ArrayList<String[]>();
		boolean returnValue = true;

		CSVReader reader = null;
		try {
			reader = new CSVReader(new InputStreamReader(getAssets().open("no_ads_by_country.csv")));

			while ((nextLine = reader.readNext()) != null) {
				// nextLine[] is an array of values from the line
				list.add(nextLine);

				if (nextLine[0].equalsIgnoreCase(country)) {
					returnValue = NO_ADS.equalsIgnoreCase(nextLine[1]) ? false : true;
					return returnValue;
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs after the early return inside the loop, so the reader is
			// closed whenever it was opened.
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// When this returns null, nothing is extracted and the fields keep their defaults: flags
		// false, keys null and MODE_BUILD "qa".
		Properties properties = ConfigService.getProperties(this);

		if (properties != null) {
			setProperties(properties);
			extractFromProperties(properties);
		}

	}

	/**
	 * Reads the shared Constants.SERVER_URL rather than server_url, so it reflects any later
	 * change to that static value.
	 */
	public String getServerUrl() {
		return Constants.SERVER_URL;
	}
}
