/*
 * Handles the reminder alarm and does nothing when the reminder setting is 0. Otherwise it runs
 * dailyBlankIdiom and reads the last id of the blank history. It then posts a notification naming
 * that topic; a tap opens MainActivity with the extra activity=blank_idiom.
 */
package com.calvera.byzm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gardetec.dict.blankplay.BlankPlayManager;
import com.gardetec.dict.utils.PrefUtil;
import com.prirerix.dict.MainActivity;

/**
 * The daily reminder's alarm, set by SettingActivity.updateReminder: while the reminder is on, it
 * picks the day's fill-in-the-blank topic and posts a notification that opens it.
 */
public class ReminderReceiver extends BroadcastReceiver {

	static final String CHANNEL = "reminder";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PrefUtil.getReminder(context) == 0) {
			return;
		}
		BlankPlayManager.dailyBlankIdiom(context);
		// Read after dailyBlankIdiom, so it gives whatever that call left as the last history
		// entry.
		int topic = App.dataMgr().getBlankHistoryset().getLastId();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from Android 8 on; re-creating an existing channel leaves it as it is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.setting_reminder), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent open = new Intent(context, MainActivity.class).putExtra("activity", "blank_idiom")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Fixed id 1, so each new reminder replaces the previous one instead of stacking.
		manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(BlankPlayManager.getName(context, topic))
				.setContentIntent(PendingIntent.getActivity(context, 0, open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build());
	}
}
