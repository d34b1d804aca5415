/*
 * Builds and posts a status bar notification that clears itself when tapped and then opens either
 * a link or an app screen.
 */
package com.teltevel.lib.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Notifications {

	/**
	 * Posts the notification under notificationId. A tap opens url when there is one, else the
	 * given component.
	 */
	public static void updateNotification(Context context, String message, String title,
			ComponentName component, int defaults, int iconId, int notificationId,
			String behaviorId, String url, String ruleName, int count) {
		Intent intent;
		// A non-null url takes precedence; without one, the given component is started as a main
		// entry point.
		if (url != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			intent = new Intent(Intent.ACTION_MAIN).setComponent(component);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification id doubles as the request code, so each id keeps its own PendingIntent,
		// and FLAG_UPDATE_CURRENT refreshes that intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(iconId)
				.setContentTitle(title)
				.setContentText(message)
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the notification already shown.
		manager.notify(notificationId, notification);
	}
}
