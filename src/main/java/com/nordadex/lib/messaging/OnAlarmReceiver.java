/*
 * Receives the repeating and retry alarms, takes WakefulIntentService's static wake lock and
 * starts NotificationService, ignoring any failure.
 */
package com.nordadex.lib.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnAlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {   
    try{
      WakefulIntentService.acquireStaticLock(context);
      context.startService(
          new Intent(context, NotificationService.class));
    }catch(Exception e){
    	
    }
  }
}
