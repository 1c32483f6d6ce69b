/*
 * Receives the alarm broadcast, posts the Notification carried in its extras under the carried id,
 * and then, on API 26 and later, opens the system settings screen for the "Infectors" notification
 * channel.
 */
package com.lanvovo.infectorsonline;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class NotificationShow extends BroadcastReceiver {
	public static String NOTIFICATION_ID = "notification_id";
	public static String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		// Falls back to id 0 when the extra is missing.
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		notificationManager.notify(id, notification);
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			try {
				Intent settingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.lanvovo.infectorsonline");
				settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, "Infectors");
				// A receiver has no task of its own to start an activity in.
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(settingsIntent);
			} catch (Exception e) {
				// A failure to open settings is only printed, and the notification stays posted.
				e.printStackTrace();
			}
		}
	}
}
