/*
 * Reads and writes notification state in the private SharedPreferences file named by PREF_NAME:
 * app open count and last-open time, service and fetch flags, rule version, user id and app name,
 * plus one-shot markers for broadcasts and daily update prompts. Every writer uses commit, so the
 * value is on disk before the method returns. Both marker checks are test-and-set: asking whether
 * a key was seen also records it, so a second call with the same key answers differently from the
 * first.
 */
package com.nordadex.lib.messaging;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefUtils {

    public static final String KEY_APP_NAME = "app_name";
    public static final String NOTIFICATION_SERVICE_STARTED = "noti_service_started";
    public static final String KEY_RULE_VERS = "rule_ver";
    public static final String KEY_USER_ID = "user_id";
    /**
     * Incremented once per appOpened call from a default of 0, so the first call returns 1.
     */
    public static final String APP_OPEN_COUNT = "app_open_count";
    /**
     * Epoch milliseconds of the last open, written by appOpened and setLastOpenedApp and read by
     * NotificationReceiver to measure how long the user has been away.
     */
    public static final String KEY_APP_LAST_OPENED = "last_app_opened";
    public static final String KEY_NOTI_FETCHED = "notification_fetched";
    // for counting user taps while collection is locked
    public static final String APP_LOCKED_TAP_COUNT = "app_locked_tap_count";
    /**
     * Holds only the latest month_day string passed to isAppUpdateNotificationSent.
     */
    public static final String KEY_APP_UPDATE_NOTIFICATION = "app_update_noti";
    public static final String PREF_NAME = "pref_notification";

    // Marks the count of app open
    public static int appOpened(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        int app_open_count = pref.getInt(APP_OPEN_COUNT, 0);

        SharedPreferences.Editor editor = pref.edit();
        // Pre-increment stores and returns the same new value; a stored 4 becomes 5.
        editor.putInt(APP_OPEN_COUNT, ++app_open_count);
        editor.putLong(KEY_APP_LAST_OPENED, System.currentTimeMillis());
        editor.commit();
        return app_open_count;
    }

    public static void setLastOpenedApp(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(KEY_APP_LAST_OPENED, System.currentTimeMillis());
        editor.commit();
    }

    public static long getLastAppOpenedTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // Defaults to the current time when never set, so an absence check made before any open
        // sees no absence.
        return pref.getLong(KEY_APP_LAST_OPENED, System.currentTimeMillis());

    }

    public static boolean isNotificationServiceStarted(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(NOTIFICATION_SERVICE_STARTED, false);
    }

    public static void setServiceStarted(Context context, boolean is_started) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTIFICATION_SERVICE_STARTED, is_started);
        editor.commit();
    }

    protected static void init(Context context, String appName) {
        // Stores the name under app_name; getAppName returns an empty string until this has run.
        save(context, KEY_APP_NAME, appName);
    }

    public static void save(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getAppName(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_APP_NAME, "");

    }

    public static void usrTappedLockedCollection(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        int tap_count = pref.getInt(APP_LOCKED_TAP_COUNT, 0);

        SharedPreferences.Editor editor = pref.edit();
        // Saved before the rule runs, so runLockedTapRule gets the new count, for example 3 on the
        // third tap.
        editor.putInt(APP_LOCKED_TAP_COUNT, ++tap_count);
        editor.commit();
        // run the locked tap rule
        NotificationTest.runLockedTapRule(context, tap_count);
    }

    public static boolean isBroadCastScheduled(Context context, String key) {
        // returns whether the key was already marked, then marks it
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // contains counts a value of any type under the key, so broadcast keys share one namespace
        // with the fixed keys above.
        boolean is_sent = pref.contains(key);
        SharedPreferences.Editor editor = pref.edit();
        // The key is marked on every call, so the first call for a key returns false and each
        // later one returns true; callers schedule only on false.
        editor.putBoolean(key, true);
        editor.commit();
        return is_sent;
    }

    public static String getUserId(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_USER_ID, null);
    }

    public static void setUserId(Context context, String userID) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_USER_ID, userID);
        editor.commit();
    }

    public static String getNotificationRuleVer(Context context) {
        // Returns "1" until a rule version has been stored.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_RULE_VERS, "1");
    }

    public static void setNotificationRuleVer(Context context, String rule_ver) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_RULE_VERS, rule_ver);
        editor.commit();
    }

    public static void setNotificationFetched(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_NOTI_FETCHED, state);
        editor.commit();
    }

    public static boolean isNotificationFetched(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_NOTI_FETCHED, false);

    }

    public static boolean isAppUpdateNotificationSent(Context context,
                                                      String date) {
        // check if an app update notification was already sent for this date
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        String temp = pref.getString(KEY_APP_UPDATE_NOTIFICATION, null);
        SharedPreferences.Editor editor = pref.edit();
        // The new date is written before comparing with the old one, so only the first call on a
        // given day returns false: "2_3" then "2_3" gives false then true, and a following "2_4"
        // gives false again.
        editor.putString(KEY_APP_UPDATE_NOTIFICATION, date);
        editor.commit();
        // The key has no year, so a value left from the same month and day a year earlier also
        // reads as sent.
        return temp != null && date.equalsIgnoreCase(temp);
    }

}
