package com.nordadex.lib.messaging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.teltevel.lib.helpers.ServerHelper;
import com.teltevel.lib.util.DataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.nordadex.lib.messaging.NotificationConstants.*;

/**
 * Wraps the "notification_data" object of the fetched rule map and queues notifications whose
 * rules match events. Public methods are synchronized on the instance.
 */
public class NotificationMessages {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> notification_content;
    private static final String TAG = "NotificationMessages";

    public NotificationMessages(Map<String, Object> notification_content) {
        // Throws if the map is not a map of String keys; becomes null if "notification_data" is
        // missing, which only populateDataFields checks.
        this.notification_content = (Map<String, Object>) notification_content
                .get("notification_data");
    }

    private Map<String, ?> getNotifications() {
        return (Map<String, ?>) notification_content.get(KEY_NOTIFICATIONS);
    }

    private Set<String> getNotificationIds() {
        return getNotifications().keySet();
    }

    /*
     * stores the notification rule version from the meta data
     */
    protected synchronized void populateDataFields(Context context) {
        if (notification_content != null) {
            Map<String, String> meta_data_map = (Map<String, String>) notification_content
                    .get(KEY_META_DATA);
            String app_msg_ver = meta_data_map.get(KEY_MESSAGE_VERSION);
            NotificationPrefUtils.setNotificationRuleVer(context, app_msg_ver);
        }

    }

    /*
     * Apply the broad cast messages
     */
    protected synchronized void applyBroadCastMessage(Context context) {

        Map<String, ?> broadcast_list = (Map<String, ?>) notification_content
                .get(KEY_BROADCAST);
        // Throws NullPointerException when the rule data has no "marketing" entry.
        if (!broadcast_list.isEmpty()) {

            Set<String> keys = broadcast_list.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String broad_key = it.next();
                Map<String, ?> broadcast = (Map<String, Object>) broadcast_list
                        .get(broad_key);
                // Entries that fail the OS, device, version or country filters are skipped before
                // any targeting or scheduling.
                if (checkAdditionalRules(broadcast, context)) {
                    String atTime = (String) broadcast
                            .get(KEY_NOTIFICATION_TIME);
                    boolean isSendNow = false;
                    String notification_id = null;

                    if (broadcast.containsKey(KEY_NOTIFICATION_ID)) {
                        notification_id = (String) broadcast
                                .get(KEY_NOTIFICATION_ID);
                    }

                    if (broadcast.containsKey(KEY_NOTIFICATION_SEND_NOW)) {
                        isSendNow = Boolean.valueOf(
                                ((String) broadcast
                                        .get(KEY_NOTIFICATION_SEND_NOW)).trim())
                                .booleanValue();
                    }

                    // "-1" as first device id targets every device
                    if (broadcast.containsKey(KEY_NOTIFICATION_DEVICE_IDS)) {
                        List<String> deviceIds = (ArrayList<String>) broadcast
                                .get(KEY_NOTIFICATION_DEVICE_IDS);
                        // An empty device id list throws here, since element 0 is read before any
                        // size check.
                        if (!deviceIds.get(0).equalsIgnoreCase("-1")) {
                            if (!deviceIds.contains(ServerHelper.getDeviceId(context))) {
                                continue;
                            }
                        }
                    }

                    long extraDelay = 0;
                    // A time that cannot be parsed is ignored and the broadcast is scheduled with
                    // no extra delay.
                    try {
                        if (atTime != null && !atTime.equalsIgnoreCase("")) {
                            extraDelay = NotificationScheduler
                                    .getTimeDifferenceInMin(atTime);
                        }
                    } catch (Exception e) {
                    }

                    // The dedupe key is the notification id when present, otherwise the time plus
                    // the entry key. isBroadCastScheduled marks the key as it checks, so each key
                    // is queued at most once.
                    if (notification_id != null) {
                        if (!NotificationPrefUtils.isBroadCastScheduled(
                                context, notification_id)) {
                            // A past time or send_now clamps to zero delay. Broadcasts without an
                            // id do not honor send_now.
                            if (extraDelay < 0 || isSendNow) {
                                extraDelay = 0;
                            }
                            NotificationScheduler.addToQueu(
                                    new HashMap<>(broadcast),
                                    context, extraDelay, broad_key);
                        }
                    } else {
                        if (!NotificationPrefUtils.isBroadCastScheduled(
                                context, atTime + broad_key)) {
                            if (extraDelay < 0) {
                                extraDelay = 0;
                            }
                            NotificationScheduler.addToQueu(
                                    new HashMap<>(broadcast),
                                    context, extraDelay, broad_key);
                        }
                    }
                }

            }
        }
    }

    /**
     * This is the new user action rule applier. It queues every notification
     * whose behavior id and condition values match the given events.
     *
     * @param condition_container_map The event that just happened and its related information in a map
     */
    protected synchronized void applyCommonRulesNew(
            Map<String, Map<String, String>> condition_container_map,
            Context context) {

        Map<String, String> condition_map = null;

        // get all the different behaviors
        Set<String> behavior_set = condition_container_map.keySet();
        Iterator<String> behavior_iterator = behavior_set.iterator();
        while (behavior_iterator.hasNext()) {
            String behavior_id = behavior_iterator.next();
            // get all the different conditions
            condition_map = condition_container_map.get(behavior_id);
            Set<String> condition_set = condition_map.keySet();
            Iterator<String> condition_iterator = condition_set.iterator();

            // morph all the notification ids and their corresponding set of
            // rules
            Map<String, ?> notifications = getNotifications();
            while (condition_iterator.hasNext()) {
                // get one condition
                String condition = condition_iterator.next();

                // iterate through notifications and their ids
                Iterator<String> notification_name = getNotificationIds()
                        .iterator();

                // enter the notification rules

                while (notification_name.hasNext()) {
                    // get the notification id
                    String id = notification_name.next();

                    // find the unique notification as a map instance, id(key)
                    // is the rule name
                    Map<String, Object> notification = (Map<String, Object>) notifications
                            .get(id);

                    // here for this notification, get the behavior id
                    String rule_behavior = (String) notification
                            .get(KEY_BEHAVIOR_ID);

                    // morph only the relavant notification
                    if (rule_behavior != null
                            && rule_behavior.equalsIgnoreCase(behavior_id)) {
                        // get, for this condition, the corresponding condition
                        // value
                        String condition_value = condition_map.get(condition);
                        // get the rule value
                        String rule_value = (String) notification.get(condition);
                        // Throws if the event value is null; a notification with no value for this
                        // condition never matches.
                        if (condition_value.equalsIgnoreCase(rule_value)) {

                            // At this point we have found matching rule, queue it
                            NotificationScheduler.addToQueu(
                                    new HashMap<>(notification),
                                    context, 0, id);
                        }
                    }
                }
            }
        }

    }

    /**
     * This is more like a generic rule applier. Based on the values in the
     * condition_map this will validate all the instances where the condition
     * matches and then apply the notification rules.
     *
     * @param condition_map The event that just happened and its related information in a map
     */
    protected synchronized void applyCommonRules(String behavior,
                                                 Map<String, String> condition_map, Context context) {

        // The outer loop runs over conditions, so a notification can be queued once per matching
        // condition.
        Set<String> condition_set = condition_map.keySet();
        Iterator<String> condition_iterator = condition_set.iterator();

        // morph all the different types of notification
        Map<String, ?> notifications = getNotifications();
        while (condition_iterator.hasNext()) {
            // get one condition
            String condition = condition_iterator.next();

            // iterate through notifications and their ids
            Iterator<String> notification_name = getNotificationIds().iterator();

            // enter the notification rules

            while (notification_name.hasNext()) {
                // get the notification id
                String id = notification_name.next();

                // find the unique notification as a map instance, rule name is
                // the id
                Map<String, Object> notification = (Map<String, Object>) notifications
                        .get(id);

                // here for this notification, get the behavior id
                String rule_behavior = (String) notification
                        .get(KEY_BEHAVIOR_ID);

                // morph only the relavant notification
                if (rule_behavior != null
                        && rule_behavior.equalsIgnoreCase(behavior)) {


                    if (checkAdditionalRules(notification, context)) {
                        // get, for this condition, the corresponding condition
                        // value
                        String condition_value = condition_map.get(condition);
                        String rule_value = (String) notification.get(condition);
                        // Regen rules fire when the event count reaches the rule count, for
                        // example 5 >= 5. Non-numeric values throw NumberFormatException.
                        if (rule_behavior
                                .equalsIgnoreCase(BEHAVIOR_REGEN_LIMIT_REACHED)) {
                            // REGEN_LIMIT_REACHED

                            if (Long.parseLong(condition_value) >= Integer
                                    .parseInt(rule_value)) {
                                NotificationScheduler.addToQueu(
                                        new HashMap<>(notification),
                                        context, 0, id);
                            }
                        } else if (rule_behavior
                                .equalsIgnoreCase(BEHAVIOR_APPLICATION_NOT_OPENED)
                                || rule_behavior
                                .equalsIgnoreCase(BEHAVIOR_UPDATE_AVAILABLE)) {

                            NotificationScheduler.addToQueu(
                                    new HashMap<>(notification),
                                    context, 0, id);
                        } else {
                            if (condition_value.equalsIgnoreCase(rule_value)) {

                                // At this point we have found matching rule, queue it
                                NotificationScheduler.addToQueu(
                                        new HashMap<>(notification),
                                        context, 0, id);
                            }
                        }
                    }
                }

            }
        }

    }

    /*
     * this method will check whether there is any upgrade in the app. If any
     * upgrade then will create a rule and forward it.
     */
    protected synchronized void applyRuleAppVersion(Context context) {
        // get the application version from the notification json file
        Map<String, String> meta_data_map = (Map<String, String>) notification_content
                .get(KEY_META_DATA);

        String app_ver_in_server = meta_data_map.get(KEY_APP_VERSION_CODE);
        String version = "";
        String pkg = context.getPackageName();

        try {
            PackageInfo pI = context.getPackageManager().getPackageInfo(pkg, 0);
            version = pI.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // apply the rule if there is no app version available or the version in
        // the server and the installed version differ
        if (app_ver_in_server == null
                || !version.equalsIgnoreCase(app_ver_in_server)) {
            // check if the update notification is sent new
            // Calendar.MONTH is zero-based, so 3 March gives "2_3". The key limits update prompts
            // to one per calendar day.
            String date = Calendar.getInstance().get(Calendar.MONTH) + "_"
                    + Calendar.getInstance().get(Calendar.DATE);
            if (!NotificationPrefUtils.isAppUpdateNotificationSent(context,
                    date)) {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put(KEY_COUNT, app_ver_in_server);
                applyCommonRules(BEHAVIOR_UPDATE_AVAILABLE, condition, context);
            }
        }
    }

    /**
     * Returns false only for an explicit filter mismatch. Any exception, such as a bad number or
     * wrong type, lets the notification through.
     */
    private boolean checkAdditionalRules(Map<String, ?> notification,
                                         Context context) {
        try {
            if (notification.containsKey("additional_rules")) {
                Map<String, Object> additionalRules = (Map<String, Object>) notification
                        .get("additional_rules");
                if (additionalRules.containsKey("operating_systems")) {
                    String oS = (String) additionalRules.get("operating_systems");
                    if (!"android".equalsIgnoreCase(oS))
                        return false;
                }
                String deviceType;
                // A stored DEVICE_TYPE of 0 means phone; any other value means tablet.
                if (DataUtil.getInt(context, "DEVICE_TYPE") == 0) {
                    deviceType = "phone";
                } else {
                    deviceType = "tablet";
                }
                if (additionalRules.containsKey("device_types")) {
                    String dT = (String) additionalRules.get("device_types");


                    if (!deviceType.equalsIgnoreCase(dT)) {
                        return false;
                    }
                }
                int min_os_version = 0;
                int max_os_version = 0;
                if (additionalRules.containsKey("min_os_version")) {
                    min_os_version = Integer.parseInt((String) additionalRules
                            .get("min_os_version"));
                }
                if (additionalRules.containsKey("max_os_version")) {
                    max_os_version = Integer.parseInt((String) additionalRules
                            .get("max_os_version"));
                }
                int current_os_version = Integer.parseInt(Build.VERSION.SDK);
                // Zero or an absent bound means no limit on that side. The check compares SDK API
                // levels.
                if (min_os_version != 0 && current_os_version < min_os_version)
                    return false;
                if (max_os_version != 0 && current_os_version > max_os_version)
                    return false;

                if (additionalRules.containsKey("apply_in_countries")) {
                    List<String> apply_in_countries = (ArrayList<String>) additionalRules
                            .get("apply_in_countries");
                    if (!apply_in_countries.contains(ServerHelper.getCountryName(context))) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /*
     * Applies the regen limit reached rule for the given regen value.
     */
    protected void applyRuleRegenLimitReached(Context context, long regenValue) {
        // The count is sent as a decimal string because applyCommonRules parses it back with
        // Long.parseLong.
        Map<String, String> condition = new HashMap<String, String>();
        condition.put(NotificationConstants.KEY_COUNT, "" + regenValue);
        applyCommonRules(NotificationConstants.BEHAVIOR_REGEN_LIMIT_REACHED,
                condition, context);
    }
}
