/*
 * Schedules and cancels one wake-up alarm that broadcasts the daily-reward action; the receiver
 * calls both in turn so the alarm repeats day after day.
 */
package com.solbelor.zf3d.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class DailyRewardNotificationManager {
	public static void pushToAlarm(Context ctx) {
		Date d = new Date(System.currentTimeMillis());
		int hour = d.getHours();

		// A random 0 to 14 plus 32, minus the current hour, places the alarm 8 to 22 o'clock next
		// day at the current minute; e.g. at 20:xx with a random 5, delta is 5+32-20=17 hours and
		// it fires at 13:xx.
		int delta = (int) (15 * Math.random()) + 32 - hour;
		long time = System.currentTimeMillis() + delta * HOURS;

		Intent intent = new Intent("com.solbelor.zf3d.DAILY_REWARD_ALARM");
		// Same action and request code 0 every time, so FLAG_CANCEL_CURRENT replaces any earlier
		// pending intent and at most one such alarm exists.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
		Log.i("xxxx", "Push alarm");
	}

	public static void cancelAlarm(Context ctx) {
		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.solbelor.zf3d.DAILY_REWARD_ALARM");
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		if (sender != null)
			am.cancel(sender);
		Log.i("xxxx", "Cancel alarm");
	}

	final private static long HOURS = 3600000;
}
