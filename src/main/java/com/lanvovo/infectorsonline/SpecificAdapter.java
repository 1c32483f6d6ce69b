/*
 * Gives the game Android notification and store actions through one Activity. showNotification
 * builds a Notification at once, parcels it into a broadcast for NotificationShow and sets an
 * alarm that delivers it later. cancelNotifications builds a matching broadcast PendingIntent to
 * drop that alarm, then clears the notifications already shown. Both methods find the alarm
 * through the same receiver class and request code 10.
 */
package com.lanvovo.infectorsonline;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.lanvovo.infectorsonline.util.SpecificHandler;

import java.util.Random;

public class SpecificAdapter implements SpecificHandler {
	private Activity gameActivity;
	/**
	 * Id the scheduled notification is posted under, so each new one replaces the last one shown.
	 */
	private static final int NotificationId = 10;

	public SpecificAdapter(Activity gameActivity) {
		this.gameActivity = gameActivity;
	}

	@Override public void showNotification(String title, String body, long when) {
		// Below API 16 nothing is scheduled.
		if (android.os.Build.VERSION.SDK_INT >= 16 ) {
			Notification.Builder builder = new Notification.Builder(gameActivity)
					.setContentTitle(title)
					.setContentText(body)
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_stat_onesignal_default)
					.setVibrate(new long[]{0, 100, 100, 100, 100, 100, 100})
					.setLights(Color.WHITE, 500, 1000);
			Intent resultIntent = new Intent(gameActivity, AndroidLauncher.class);
			// Tapping the notification launches AndroidLauncher.
			PendingIntent pendingIntent = PendingIntent.getActivity(gameActivity, new Random().nextInt(), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pendingIntent);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// On API 26 and later a channel is needed; its id must match the one
				// NotificationShow opens settings for.
				NotificationChannel notificationChannel = new NotificationChannel("Infectors", "Infectors", NotificationManager.IMPORTANCE_DEFAULT);
				builder.setChannelId("Infectors");
				// Adding the notification channel to the notification manager
				NotificationManager notificationManager = (NotificationManager) gameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			Notification notification = builder.build();

			Intent notificationIntent = new Intent(gameActivity, NotificationShow.class);
			notificationIntent.putExtra(NotificationShow.NOTIFICATION_ID, NotificationId);
			notificationIntent.putExtra(NotificationShow.NOTIFICATION, notification);
			// Setting an alarm with a matching PendingIntent cancels the earlier alarm, so at most
			// one notification is waiting.
			PendingIntent intent = PendingIntent.getBroadcast(gameActivity, 10, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// when is a delay in milliseconds on the elapsed-realtime clock: when = 60000 fires
			// about a minute from now, even if the wall clock changes, and the alarm wakes the
			// device.
			long futureInMillis = SystemClock.elapsedRealtime() + when;
			AlarmManager alarmManager = (AlarmManager) gameActivity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, intent);
		}
	}

	@Override public void cancelNotifications() {
		Intent notificationIntent = new Intent(gameActivity, NotificationShow.class);
		notificationIntent.putExtra(NotificationShow.NOTIFICATION_ID, NotificationId);
		// PendingIntent matching ignores extras, so this equals the scheduled one even without the
		// Notification extra.
		PendingIntent intent = PendingIntent.getBroadcast(gameActivity, 10, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) gameActivity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(intent);
		NotificationManager notificationManager = (NotificationManager) gameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification of the app, not only id 10.
		notificationManager.cancelAll();
	}

	@Override public void openStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.nuclear2.infectorsonline"));
		gameActivity.startActivity(intent);
	}
}
