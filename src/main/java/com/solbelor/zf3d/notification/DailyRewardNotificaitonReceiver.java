/*
 * Reacts to the daily-reward alarm broadcast by posting a notification and then re-arming the
 * alarm through DailyRewardNotificationManager, so each firing schedules the next one.
 */
package com.solbelor.zf3d.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DailyRewardNotificaitonReceiver extends BroadcastReceiver {
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction().equals("com.solbelor.zf3d.DAILY_REWARD_ALARM")) {
			alert(ctx);
			// Cancelling before pushing leaves only the newly scheduled alarm pending.
			DailyRewardNotificationManager.cancelAlarm(ctx);
			DailyRewardNotificationManager.pushToAlarm(ctx);
		}
	}

	public void alert(Context ctx) {
		String title = "فرار از مرگ";
		String msg = "ییا جایزه روزانه بگیری";
		AlarmNotification.addDailyRewardNoti(ctx, title, msg);
		Log.i("xxxx", "Alert alarm");
	}

	public void cancel(Context ctx) {
		AlarmNotification.cancelDailyRewardNoti(ctx);
	}
}
