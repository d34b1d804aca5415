/*
 * Shared string keys for the notification rule maps, for the intent extras that
 * NotificationReceiver reads, and for the behavior ids that rules are matched against.
 */
package com.nordadex.lib.messaging;

public class NotificationConstants {

    public static final String NOTIFICATION_FILE_NAME = "notification_messages.json";

    // broadcast
    public static final String KEY_BROADCAST = "marketing";
    /**
     * Inside the rule content this maps each rule name to its rule map, and NotificationMessages
     * queues a matching rule under that name.
     */
    public static final String KEY_NOTIFICATIONS = "notifications";
    public static final String KEY_META_DATA = "meta_data";
    /**
     * The meta-data value under this key is saved through
     * NotificationPrefUtils.setNotificationRuleVer.
     */
    public static final String KEY_MESSAGE_VERSION = "notification_version";
    /**
     * Compared case-insensitively with the installed versionName; a missing or different value
     * lets the update rule run.
     */
    public static final String KEY_APP_VERSION_CODE = "app_version";

    // broadcast notification keys
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    /**
     * Turned into a delay in minutes, and a negative result, meaning the time has already passed,
     * is clamped to zero.
     */
    public static final String KEY_NOTIFICATION_TIME = "notificationDateTime";
    /**
     * Parsed with Boolean.valueOf after trimming, so only "true" in any letter case forces a zero
     * delay, and only for entries that carry a notification id.
     */
    public static final String KEY_NOTIFICATION_SEND_NOW = "send_now";
    public static final String KEY_NOTIFICATION_DEVICE_IDS = "deviceIDs";

    // data keys to extract from notification rule
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_BEHAVIOR_ID = "behaviorID";
    /**
     * For regen_limit_reached rules the reported value must be at least this number; for
     * application_not_opened it is a day count that the receiver checks.
     */
    public static final String KEY_COUNT = "count";
    public static final String NOTIFICATION_RULE_NAME = "rule_name";
    public static final String NOTIFICATION_SENT_TIME = "notification_sent_time";

    public static final String KEY_DELAY = "delay";

    // behavior id
    public final static String BEHAVIOR_WIDGET_INSTALLED = "widget_instaled";
    /**
     * Rules with this id, or with update_available, are queued without comparing condition values.
     */
    public final static String BEHAVIOR_APPLICATION_NOT_OPENED = "application_not_opened";
    public final static String BEHAVIOR_APPLICATION_INSTALLED = "application_unlocked";
    public final static String BEHAVIOR_APPLICATION_NOT_INSTALLED = "application_not_installed";
    public final static String BEHAVIOR_CONTENT_LOCKED = "content_locked";
    public final static String BEHAVIOR_LOCKED_CONTENT_PREVIEWED = "locked_content_previewed";
    public final static String BEHAVIOR_CONTENT_UNLOCKED = "content_unlocked";
    public final static String BEHAVIOR_REGEN_LIMIT_REACHED = "regen_limit_reached";
    public final static String BEHAVIOR_LEVEL_REACHED = "level_reached";
    public final static String BEHAVIOR_SEND_XP = "send_XP";
    public final static String BEHAVIOR_APPLICATION_OPENED = "application_opened";
    public final static String BEHAVIOR_SEND_POWER_UPS = "send_power_ups";
    // behavior id for app update.
    public final static String BEHAVIOR_UPDATE_AVAILABLE = "update_available";
    public final static String BEHAVIOR_MARKETING_CAMPAIGN = "marketing_campaign";
    public final static String BEHAVIOR_SEND_COINS = "send_coins";

    // Notification event id
    public final static int ID_NOTIFICATION_OPEN_APP = 1001;
    public final static int ID_NOTIFICATION_OPEN_PAYMENT_WALL = 1011;


}
