/*
 * Turns a notification rule map into a one-shot wake-up alarm that broadcasts to
 * NotificationReceiver, and records each alarm through AlarmDBHelper so it can be set again later.
 * addToQueu passes straight to startScheduler, which works out a delay in minutes from the map's
 * "delay" and "count" plus the caller's extra delay, fills a Bundle with the text and ids, and
 * sets the alarm at now plus that delay. scheduleAlrmForNotificationService separately sets a
 * repeating elapsed-time alarm that fires OnAlarmReceiver, first after 10 seconds and then every
 * 30 minutes.
 */
package com.nordadex.lib.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;

public class NotificationScheduler {
	/**
	 * Milliseconds on the elapsed-realtime clock before the first repeat fires, 10 seconds.
	 */
	private static final int FIRST_ALARM = 10000;
	/**
	 * Repeat interval in milliseconds: 60 * 30 * 1000 = 1,800,000, which is 30 minutes.
	 */
	public static final int PERIOD = (60 * 30 * 1000);
	/**
	 * Used as a regular expression in title and body, and each match is replaced with the stored
	 * app name.
	 */
	private static final String regExp="<app_name>";
	private NotificationScheduler() {

	}

	public static void addToQueu(Map<String, Object> notification, Context context,long extraDelay,String ruleName) {
		startScheduler(notification, context,extraDelay,ruleName);
	}

	/**
	 * Delay is in minutes throughout. A missing "delay" leaves 0 and "-1" also means 0, while a
	 * non-numeric value throws NumberFormatException out of this method.
	 */
	private static void startScheduler(Map<String, Object> notification,
			Context context,long extraDelay,String ruleName) {
		String delay_str = (String) notification.get("delay");
		int delay=0;
		if (delay_str != null) {
			delay = Integer.parseInt(delay_str);
			if (delay == -1) {
				delay = 0;
			}
		} 
		String s=(String) notification.get("behaviorID");
		// A missing behaviorID or an unparseable count is swallowed here, so only the day bonus is
		// skipped.
		try{
			if(s.equalsIgnoreCase("application_not_opened")){
			// "count" holds days; convert to minutes
			String day_delay=(String)notification.get("count");
			int dayDelay=Integer.parseInt(day_delay);
			if(dayDelay!=-1){
				// Example: count "2" gives 2 * 24 * 60 = 2880 minutes added to delay. A count of
				// -1 adds nothing.
				dayDelay=dayDelay*24*60;
				delay=delay+dayDelay;
			}
			}
		}catch(Exception e){
			
		}
		// extraDelay is added in minutes and narrowed to int; for example, delay 5 with extraDelay
		// 10 sets the alarm 15 minutes out.
		delay=(int) (delay+extraDelay);
		Bundle data = new Bundle();
		// Title and body must be present, because _formateMessage calls replaceAll on them.
		String title=_formateMessage(context,regExp,(String) notification.get("title"));
		data.putString("title", title);
		String body=_formateMessage(context,regExp,(String) notification.get("body"));
		data.putString("body", body);
		String behaviorId=(String) notification.get("behaviorID");
		data.putString("behaviorID", behaviorId);
		data.putString("rule_name", ruleName);
		// "-1" is what gets stored when the map has no count, and OnBootReceiver then leaves
		// "count" out of the rebuilt bundle.
		String count="-1";
		if (notification.containsKey("count")){
			count=(String) notification
					.get("count");
			data.putString("count", count);
		}
		// The low 32 bits of the current time serve both as the PendingIntent request code and as
		// the stored alarm id, which OnBootReceiver parses back into the request code.
		int reqCode=(int) System.currentTimeMillis();
		data.putString("notification_id",""+ reqCode);
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtras(data);
		PendingIntent sender = PendingIntent.getBroadcast(context, reqCode,
				intent, PendingIntent.FLAG_ONE_SHOT);
		Calendar cal = Calendar.getInstance();
		// With zero delay the trigger time is the current moment, so the alarm fires right away.
		if(delay!=0){
			cal.add(Calendar.MINUTE, delay);
		}
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		AlarmDBHelper dbHelper=AlarmDBHelper.getAlarmDBHealper(context);
		// Stores the absolute wall-clock trigger time as a string so that the alarm can be rebuilt
		// later with the same time.
		dbHelper.addAlarmToDB(title, body, behaviorId, count, ruleName, ""+reqCode, ""+cal.getTimeInMillis());
		dbHelper.close();
	}
	/**
	 * Marks the service as started, then sets the repeating alarm. Request code 0 with
	 * FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so calling again replaces
	 * the alarm instead of adding a second one.
	 */
	public static void scheduleAlrmForNotificationService(Context context){
		NotificationPrefUtils.setServiceStarted(context, true);
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, OnAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+FIRST_ALARM, PERIOD,pi);

	}
	private static String _formateMessage(Context context,String regExp,String rawString){
		// The app name is quoted, so a "$" or "\" in it is taken literally.
		String ret=rawString.replaceAll(regExp, Matcher.quoteReplacement(NotificationPrefUtils.getAppName(context)));
		return ret;
	}
	/**
	 * month is Calendar's zero-based month, so 0 is January. Seconds are set to 0, but
	 * milliseconds keep the current value.
	 */
	public long Date_to_MilliSeconds(int day, int month, int year, int hour,
			int minute) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, hour, minute, 0);
		return c.getTimeInMillis();
	}
	
	/**
	 * Parses in the default time zone, where kk is the hour from 1 to 24, and returns whole
	 * minutes from now until that time, negative for the past. Division truncates toward zero, so
	 * 90 seconds ahead gives 1.
	 */
	public static long getTimeDifferenceInMin(String inputDate) throws Exception{
		long timeInMillisSinceEpoch = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(inputDate).getTime();
		  long currentTime=System.currentTimeMillis();
		  long difference=timeInMillisSinceEpoch-currentTime;
		  long dif=difference/1000/60;
		  return dif;
		  
	}
}
