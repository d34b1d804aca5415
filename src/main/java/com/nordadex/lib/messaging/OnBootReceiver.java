/*
 * On receiving its broadcast, sets the repeating fetch alarm again and then rebuilds each one-shot
 * notification alarm that NotificationScheduler recorded in the "cityslots_alarms_" table. Each
 * row gives back the same extras, request code and absolute trigger time, so a rebuilt alarm
 * matches the one first scheduled.
 */
package com.nordadex.lib.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

public class OnBootReceiver extends BroadcastReceiver {
	
  @Override
  public void onReceive(Context context, Intent intent) {   
	   NotificationScheduler.scheduleAlrmForNotificationService(context);
	   rescheduleAllNotifications(context); 
  }
  
  /**
   * Rows are read and not removed, so a row whose stored time has passed fires at once. Any
   * failure, such as a missing table or column, ends the loop and is ignored, and the rows after
   * it are not scheduled.
   */
  private void rescheduleAllNotifications(Context context){
	  try{
	  AlarmDBHelper dbHelper=AlarmDBHelper.getAlarmDBHealper(context);
	  SQLiteDatabase db=dbHelper.getReadableDatabase();
	  Cursor c=db.query("cityslots_alarms_", null, null, null, null,
				null, null);
	  while(c.moveToNext()){
		  this.scheduleNow(context, c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("body")), c.getString(c.getColumnIndex("behavior_id")), c.getString(c.getColumnIndex("rule_name")), c.getString(c.getColumnIndex("count")), c.getString(c.getColumnIndex("alarm_id")), c.getString(c.getColumnIndex("scheduled_time")));
	  }
	  if(c!=null)c.close();
	  dbHelper.close();
	  }catch(Exception e){
		  
	  }
  }
  private void scheduleNow(Context context,String title,String body,String behaviorId,String ruleName, String count,String reqCode,String scheduledTime){
	  Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("body", body);
		data.putString("behaviorID", behaviorId);
		data.putString("rule_name", ruleName);
		
		
		// A stored count of "-1" means the rule had none, and the bundle then gets no "count".
		if (!"-1".equalsIgnoreCase(count)){
			data.putString("count", count);
		}
		data.putString("notification_id",""+ reqCode);
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtras(data);
		// Parsing the stored id gives back the request code NotificationScheduler used, and a
		// non-numeric value throws, which ends the loop in rescheduleAllNotifications.
		PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(reqCode),
				intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(scheduledTime), sender);
  }
}
