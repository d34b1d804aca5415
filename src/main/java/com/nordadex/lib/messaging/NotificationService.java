/*
 * Background worker started by OnAlarmReceiver under a wake lock. When a mobile or Wi-Fi
 * connection is present, it fetches the notification rules from the server, saves them and runs
 * them through NotificationTest, then reports install info once the last successful report is 24
 * or more hours old. If the fetch throws, onErro sets a one-time alarm 10 minutes ahead to run the
 * service again. Both requests send the user and device ids and a timestamp from adjustTimeZone,
 * and both record their last success time in the "notificaiont_util" preferences.
 */
package com.nordadex.lib.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltevel.lib.DeviceUtils;
import com.teltevel.lib.helpers.ServerHelper;
import com.teltevel.lib.session.Session;
import com.teltevel.lib.util.ContentUtil;
import com.teltevel.lib.util.DataUtil;
import com.teltevel.lib.util.HTTPUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class NotificationService extends WakefulIntentService {

	private static final String TAG = "NotificationService";
	/**
	 * Minutes to wait before the retry alarm that onErro sets.
	 */
	private static final int delay = 10;

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		// With no connection nothing is sent and no retry is set; only the repeating alarm starts
		// the service again.
		if (DeviceUtils.haveMobileConnection(getApplicationContext())
				|| DeviceUtils.haveWifiConnection(getApplicationContext())) {
			_fetchNotificationsFromServer();
			sendUpdateInstallInfo();
		}
	}
	private void sendUpdateInstallInfo(){
		SharedPreferences pref = getSharedPreferences("notificaiont_util",MODE_PRIVATE);
		long lastSent=pref.getLong("sendUpdateInstallInfo", 0);
		long current=System.currentTimeMillis();
		// Whole hours since the last successful report. The default of 0 on a first run gives a
		// very large value, so the report goes out.
		long res=(current-lastSent)/1000/60/60;
		if(res>=24){
			HTTPUtil util = new HTTPUtil();
			HashMap<String, String> params = new HashMap<String, String>();
			
			try {
				// If the application object is not a Session, the cast throws, the exception is
				// caught below and the report is skipped.
				Session session = (Session) this.getApplicationContext();
				params.put("user_id", NotificationPrefUtils.getUserId(this));
				params.put("device_id", ServerHelper.getDeviceId(this));
				params.put("appID", session.getAppName());
				params.put("last_install_ping", ""+adjustTimeZone());
					String secreat = DataUtil.getString(this,
							"session_secret");
					String reply = util.request("update_install_info",
							params, "GET", secreat, session.getServerUrl());
					// The timestamp moves only when the reply contains "success", so a failed
					// report is tried again on the next run.
					if(reply.contains("success")){
						SharedPreferences.Editor et=pref.edit();
						et.putLong("sendUpdateInstallInfo", System.currentTimeMillis());
						et.commit();
					}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
	}


	private void _fetchNotificationsFromServer() {
		HTTPUtil util = new HTTPUtil();
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params.put("user_id", NotificationPrefUtils.getUserId(this));
			params.put("device_id", ServerHelper.getDeviceId(this));

			Session session = (Session) getApplication();
			params.put("package_name", this.getPackageName());
			params.put("timestamp", ""+adjustTimeZone());
			params.put("version", NotificationPrefUtils.getNotificationRuleVer(this));

				String secreat = DataUtil.getString(this, "session_secret");
				String res = util.request("app_notifications", params, "GET",
						secreat, session.getServerUrl());

				// onComplete runs only if the request returns. Any exception, including one raised
				// while building the params, goes to onErro instead.
				onComplete(res);
		} catch (Exception e) {
			e.printStackTrace();
			onErro(e.getMessage());
		}
	}

	/**
	 * Returns epoch milliseconds shifted forward by the default zone's current offset, that is,
	 * local wall-clock time read as if it were UTC. For example, in a UTC+2 zone without DST, a
	 * current time T gives T + 7,200,000.
	 */
	public static long adjustTimeZone() {

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		Date currentLocalTime = cal.getTime();

		long currentTime = new Date().getTime();
		long gmtTime = cvtToGmt(currentLocalTime).getTime();
		long differenc = currentTime - gmtTime;
		currentTime += differenc;
		Log.d(TAG, "Response fetch time: " + new Date(currentTime));
		return currentTime;
	}

	/**
	 * Subtracts the default zone's raw offset. It also subtracts the DST saving when both the
	 * shifted time and the time one saving earlier fall in daylight time, so in a UTC+1 zone in
	 * summer with a one-hour saving, a date moves back two hours.
	 */
	public static Date cvtToGmt(Date date) {
		TimeZone tz = TimeZone.getDefault();
		Date ret = new Date(date.getTime() - tz.getRawOffset());
		// if we are now in DST, back off by the delta
		if (tz.inDaylightTime(ret)) {
			Date dstDate = new Date(ret.getTime() - tz.getDSTSavings());
			if (tz.inDaylightTime(dstDate)) {
				ret = dstDate;
			}
		}

		return ret;
	}

	/**
	 * Schedules one more broadcast to OnAlarmReceiver, and so one more run of this service, ten
	 * minutes from now. Any failure here is ignored.
	 */
	private void onErro(String error) {
		try {
			Intent i = new Intent(this, OnAlarmReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, delay);
			AlarmManager am = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
		} catch (Exception e) {

		}
	}

	/**
	 * A null reply, or one containing "Error", is dropped and lastFetchTime stays unchanged. A
	 * reply containing "success" is not saved, so the rules already in notification_messages.json
	 * run again; any other reply replaces that file.
	 */
	private void onComplete(String notificationData) {

		if (notificationData != null&&!notificationData.contains("Error")) {
			try {
			if (!notificationData.contains("success")){
				ContentUtil.putContent(this, "notification_messages.json",
						notificationData);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// lastFetchTime is written only if running the rules throws nothing.
				NotificationTest
						.runRulesOnBackground(getApplicationContext());

				SharedPreferences pref = getSharedPreferences(
						"notificaiont_util", MODE_PRIVATE);
				SharedPreferences.Editor et = pref.edit();
				et.putLong("lastFetchTime", System.currentTimeMillis());
				et.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
