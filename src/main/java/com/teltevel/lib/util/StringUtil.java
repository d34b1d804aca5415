package com.teltevel.lib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern URL = Pattern.compile("https?://\\S+");

	/**
	 * The first http or https URL in the text, or null.
	 */
	public static String getUrlFromString(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = URL.matcher(text);
		return m.find() ? m.group() : null;
	}
}
