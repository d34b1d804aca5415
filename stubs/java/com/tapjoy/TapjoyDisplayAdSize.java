package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's banner sizes.
 */
public class TapjoyDisplayAdSize {
	public static final String TJC_AD_BANNERSIZE_320X50 = "320x50";
}
