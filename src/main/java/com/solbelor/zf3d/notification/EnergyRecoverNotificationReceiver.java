/*
 * Turns the energy-recover alarm broadcast into a notification and then clears the alarm; unlike
 * the daily reward, nothing is rescheduled here.
 */
package com.solbelor.zf3d.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EnergyRecoverNotificationReceiver extends BroadcastReceiver {
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction().equals(
				"com.solbelor.zf3d.ENERGY_RECOVER_ALARM")) {
			alert(ctx);
			// The alarm is one-shot, so a new one exists only if pushToAlarm is called again.
			EnergyRecoverNotificationManager.cancelAlarm(ctx);
		}
	}

	public void alert(Context ctx) {
		String title = "فرار از مرگ";
		String msg = "قدرت پر است";
		AlarmNotification.addEnergyRecoverNoti(ctx, title, msg);
		Log.i("xxxx", "Alert alarm");
	}

	public void cancel(Context ctx) {
		AlarmNotification.cancelEnergyRecoverNoti(ctx);
	}
}
