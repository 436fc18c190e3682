/*
 * Turns each broadcast it receives into a posted, auto-cancelling notification whose title and
 * text come from the intent's "title" and "content" extras.
 */
package com.ixnevio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the "com.ixnevio.notification" alarms that BaseMainActivity.pushNotification schedules. */
public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("content"))
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the current time in milliseconds cut to an int, so broadcasts handled at
		// different moments normally get different ids and do not replace each other's
		// notifications.
		manager.notify((int) System.currentTimeMillis(), notification);
	}
}
