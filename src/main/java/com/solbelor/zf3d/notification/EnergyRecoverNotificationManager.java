/*
 * Arms and clears a single wake-up alarm that broadcasts the energy-recover action a given number
 * of seconds from now. Both methods build the same intent, so the cancel matches the alarm that
 * was pushed.
 */
package com.solbelor.zf3d.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EnergyRecoverNotificationManager {
	public static void pushToAlarm(Activity act, int delay) {
		// The delay is in seconds; the int times long multiplication is done in long, e.g. 90
		// gives 90000 ms.
		long time = System.currentTimeMillis() + delay * SECONDS;

		Intent intent = new Intent(
				"com.solbelor.zf3d.ENERGY_RECOVER_ALARM");
		// Request code 0 and FLAG_CANCEL_CURRENT make a new push replace any pending energy alarm
		// instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(act, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) act
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
		Log.i("xxxx", "Push alarm");
	}

	public static void cancelAlarm(Context ctx) {
		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(
				"com.solbelor.zf3d.ENERGY_RECOVER_ALARM");
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		if (sender != null)
			am.cancel(sender);
		Log.i("xxxx", "Cancel alarm");
	}

	private final static long SECONDS = 1000;
}
