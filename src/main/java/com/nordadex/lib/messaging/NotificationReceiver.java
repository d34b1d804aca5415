/*
 * Handles the alarm broadcast for a scheduled notification: it reads the rule fields from the
 * intent extras, decides whether to show it, shows it and starts the logging service with the rule
 * name, then deletes the alarm's database row by its notification id. Any exception before that
 * last step shows a toast and leaves the row in place.
 */
package com.nordadex.lib.messaging;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.teltevel.lib.activities.GenericAuth;
import com.teltevel.lib.helpers.Notifications;
import com.teltevel.lib.logs.AppLoggerService;
import com.teltevel.lib.util.DataUtil;
import com.teltevel.lib.util.StringUtil;

public class NotificationReceiver extends BroadcastReceiver {
    String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // the receiver decides whether the notification is shown
            boolean isEligible = true;

            // When getExtras returns null, the exception from the next line lands in the catch
            // below.
            Bundle bundle = intent.getExtras();
            String title = bundle.getString(NotificationConstants.KEY_TITLE);
            String reqCode = bundle.getString(NotificationConstants.KEY_NOTIFICATION_ID);
            String message = bundle.getString(NotificationConstants.KEY_BODY);
            String behaviorId = bundle.getString(NotificationConstants.KEY_BEHAVIOR_ID);
            String ruleName = bundle.getString(NotificationConstants.NOTIFICATION_RULE_NAME);
            String count = bundle.getString(NotificationConstants.KEY_COUNT);
            int behavior_count = 0;
            if (count != null)
                behavior_count = Integer.parseInt(count);
            // Casting the current millis to int gives each display its own id unless the
            // not-opened branch replaces it.
            int notificationId = (int) System.currentTimeMillis();
            // For not-opened rules, count is a day count. It only passes after count days of
            // absence; for example, a count of 2 needs 2880 minutes.
            if (behavior_count > 0 && NotificationConstants.BEHAVIOR_APPLICATION_NOT_OPENED.equalsIgnoreCase(behaviorId)) {
                long timeDifference = System.currentTimeMillis();
                long time_last_opened = NotificationPrefUtils.getLastAppOpenedTime(context);
                timeDifference -= time_last_opened;
                // When no open time was ever stored, the default is read after now was taken, so
                // the difference is zero or negative and the alarm is not eligible.
                if (timeDifference > 0) {
                    timeDifference /= 1000;
                    //change in minutes
                    timeDifference /= 60;
                    // Example: last opened 3 days ago is 259,200,000 ms, which becomes 4320
                    // minutes; that is enough for a count of 2 (2880) or 3 (4320) but not 4
                    // (5760).
                    if (timeDifference >= behavior_count * 24 * 60) {
                        isEligible = true;
                        // A not-opened notification takes 1000 plus its day count as a fixed id,
                        // so the same day count always yields the same id.
                        notificationId = 1000 + behavior_count;
                        Log.v(TAG, "NotificationReceiver user did not come back since: " + behavior_count);
                    } else {
                        isEligible = false;
                    }
                } else {
                    isEligible = false;
                }
            }


            if (isEligible) {
				int icon_id = DataUtil.getInt(context, "app_icon_id");

                // The URL taken from the message text is passed to the notification along with the
                // rule name and count.
                String url = StringUtil.getUrlFromString(message);

				ComponentName serviceComponent = new ComponentName(context, GenericAuth.class);
                Notifications.updateNotification(context, message, title, serviceComponent, 0, icon_id, notificationId, behaviorId, url, ruleName, behavior_count);

                // Now start the logging service.
                WakefulIntentService.acquireStaticLock(context);
                // The static wake lock is taken just before this service starts, and the rule name
                // goes along as the ruleName extra.
                Intent mIntent = new Intent(context, AppLoggerService.class);
                mIntent.putExtra("ruleName", ruleName);
                context.startService(mIntent);
            }
            // Runs whether or not the notification was shown, so an ineligible alarm's row is
            // deleted too.
            removeFromDB(reqCode, context);
        } catch (Exception e) {
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void getBitmapDrawable() {
    }

    private void removeFromDB(String reqCode, Context context) {
        try {
            // deleteRecord already closes the shared helper, and any exception here is swallowed,
            // so a failed delete never reaches the toast in onReceive.
            AlarmDBHelper helper = AlarmDBHelper.getAlarmDBHealper(context);
            helper.deleteRecord(reqCode);
            helper.close();
        } catch (Exception e) {
        }
    }
}
