/*
 * Keeps the rules parsed from notification_messages.json in one shared NotificationMessages and
 * offers entry points that apply them for app opens, locked-content taps, the app not being
 * opened, app version, broadcasts and a regen limit. populateField rebuilds that shared object
 * from the file. runRuleOnAppOpen, runRulesOnBackground and runRuleRegenLimitReached call it
 * first, while the other rule methods use whatever was loaded last. init sets up preferences, sets
 * the repeating fetch alarm when the service is not running, and applies the open rules once rules
 * have been fetched.
 */
package com.nordadex.lib.messaging;

import android.app.ActivityManager;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltevel.lib.util.ContentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NotificationTest {
	private static final String TAG = "NotificationTest";
	/**
	 * Shared by app callers and the background service. Methods that use it without loading it
	 * first need an earlier successful populateField.
	 */
	private static volatile NotificationMessages messages = null;

	/**
	 * Matches the fully qualified class name against each entry in ActivityManager's list of
	 * running services.
	 */
	public static boolean isMyServiceRunning(Context context,
			String serviceName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void init(Context context, String appName) {
		NotificationPrefUtils.init(context, appName);
		// While the NotificationService runs, the repeating alarm is not set again.
		String serviceName = "com.nordadex.lib.messaging.NotificationService";
		if (!isMyServiceRunning(context, serviceName)) {
			NotificationScheduler.scheduleAlrmForNotificationService(context);
		}
		if (NotificationPrefUtils.isNotificationFetched(context))
			runRuleOnAppOpen(context);
	}

	public static void runAppVersionRule(Context context) {
		// Needs messages set by an earlier populateField call.
		messages.applyRuleAppVersion(context);
	}

	/**
	 * Passes the tap count as the "count" condition and returns true in every case.
	 */
	public static boolean runLockedTapRule(Context context, int tapCount) {
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("count", tapCount + "");
		messages.applyCommonRules("locked_content_previewed", condition, context);
		return true;
	}

	/**
	 * Records the current open before applying the rule with a count of "0".
	 */
	public static boolean runAppNotOpenedRule(Context context) {
		NotificationPrefUtils.setLastOpenedApp(context);
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("count", "0");
		messages.applyCommonRules("application_not_opened", condition, context);
		return true;
	}
	
	public static boolean runBroadcastRule(Context context){
		messages.applyBroadCastMessage(context);
		return true;
	}

	/**
	 * Applies the open rules only while rules are not yet marked fetched.
	 */
	public static void runRuleSafeCheck(Context context) {
			if (!NotificationPrefUtils.isNotificationFetched(context))
				runRuleOnAppOpen(context);
	}

	/**
	 * Reloads the rules, takes the open count that appOpened returns, and applies the open and
	 * version rules. Any failure is swallowed, including one caused by messages still being null.
	 */
	public static void runRuleOnAppOpen(Context context) {
		try {
			populateField(context);
			int openCount = NotificationPrefUtils.appOpened(context);
			Map<String, String> condition = new HashMap<String, String>();
			condition.put("count", openCount + "");
			messages.applyCommonRules("application_opened", condition, context);
			runAppVersionRule(context);
		} catch (Exception e) {

		}
	}

	/**
	 * If reading the file or building the object fails, the previous messages object stays in
	 * place.
	 */
	private static void populateField(Context context) {
		try {
			messages = new NotificationMessages(
					NotificationTest.parse(ContentUtil.getString(context,
							"notification_messages.json")));
			messages.populateDataFields(context);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call after a fetch marks rules as fetched and also runs the open rules; later
	 * calls only reload and run broadcasts. The flag is set before the rules run, so it stays set
	 * even if they fail, and any exception is passed up to NotificationService.onComplete.
	 */
	public static void runRulesOnBackground(Context context)  throws Exception{
		try{
		if (!NotificationPrefUtils.isNotificationFetched(context)) {
			NotificationPrefUtils.setNotificationFetched(context, true);
			NotificationTest.runRuleOnAppOpen(context);
			NotificationTest.runBroadcastRule(context);
		} else {
			populateField(context);
			NotificationTest.runBroadcastRule(context);
		}
		}catch(Exception e){
			throw e;
		}

	}

	public static void runRuleRegenLimitReached(Context context, long regenValue) {
		try {
			populateField(context);
			messages.applyRuleRegenLimitReached(context, regenValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Invalid JSON or a top level that is not an object gives an empty map. Nested objects recurse
	 * through their string form, arrays become lists of strings, and JSON nulls are left out
	 * because they are neither array, object nor primitive. For example, {"a":1,"b":["x"]} gives a
	 * to "1" and b to ["x"].
	 */
	public static HashMap<String, Object> parse(String json) {
		JsonElement element = null;
		JsonObject object = null;
		try {
			JsonParser parser = new JsonParser();
			element = parser.parse(json);
			if (element.isJsonObject()) {
				object = (JsonObject) element;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		if (object != null) {
			Set<Map.Entry<String, JsonElement>> set = object.entrySet();
			Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, JsonElement> entry = iterator.next();
				String key = entry.getKey();
				JsonElement value = entry.getValue();
				if (value.isJsonArray())
					map.put(key, getArrayList(value.getAsJsonArray()));
				else if (value.isJsonObject())
					map.put(key, parse(value.toString()));
				else if (value.isJsonPrimitive())
					map.put(key, value.getAsString());
			}
		}
		return map;
	}

	/**
	 * Each element goes through getAsString, which throws for a nested object. That exception is
	 * not caught here or in parse's loop.
	 */
	private static Object getArrayList(JsonArray array) {
		ArrayList<String> aList = new ArrayList<String>();

		Iterator<JsonElement> arrayIterator = array.iterator();
		while (arrayIterator.hasNext()) {
			JsonElement jsonElement = arrayIterator.next();
			System.out.println("jsonElement.getAsString(): "
					+ jsonElement.getAsString());
			aList.add(jsonElement.getAsString());
		}
		return aList;
	}

}
