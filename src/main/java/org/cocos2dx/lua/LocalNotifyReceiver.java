/*
 * Turns each delivered broadcast into a system notification built from the intent's "tag", "title"
 * and "content" extras.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local-notification alarms AppPlatform.addNotification schedules
 * (com.gemtrader.bsywy2.localnotify) and shows their title and content; a tap opens the game. The
 * tag is the notification id, so each tag shows at most one notification.
 */
public class LocalNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// "tag" must be a decimal integer string. A missing or non-numeric tag throws
		// NumberFormatException, and no notification is shown.
		int id = Integer.parseInt(intent.getStringExtra("tag"));
		// The id doubles as the PendingIntent request code, so each tag gets its own pending
		// intent rather than sharing one.
		PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, AppActivity.class), 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("content"))
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}
}
