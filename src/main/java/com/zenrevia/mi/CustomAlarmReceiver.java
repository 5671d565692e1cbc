/*
 * Turns each alarm broadcast into a status-bar notification whose ticker, title and text are all
 * the "msg" extra, and whose tap opens chihuomi.
 */
package com.zenrevia.mi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "msg" extra gives null here, and a missing "key" extra below falls back to
		// notification id 0.
		CharSequence message = intent.getStringExtra("msg");

		// 创建PendingIntent 
		Intent notificationIntent = new Intent(context, chihuomi.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);
		Notification notification = new Notification();
		notification.tickerText = message;
		notification.icon = R.drawable.icon;
		// "|=" adds sound while keeping any defaults already set.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context, message, message, contentIntent);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 用key作为notification的id，这样便于更新notification
		nm.notify(intent.getIntExtra("key", 0), notification);
	}

}
