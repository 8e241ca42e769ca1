/*
 * Posts notifications that open the app's launch activity when tapped, and cancels them by fixed
 * id through the system NotificationManager, fetched anew on each call.
 */
package com.solbelor.zf3d.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts and removes the alarm notifications. Energy and daily reward each keep their own id, so a
 * new one replaces the old and one is cancelled without the other.
 */
public class AlarmNotification {
	private static final int ENERGY_RECOVER_ID = 1;
	private static final int DAILY_REWARD_ID = 2;

	public static void addEnergyRecoverNoti(Context ctx, String title, String msg) {
		add(ctx, ENERGY_RECOVER_ID, title, msg);
	}

	public static void cancelEnergyRecoverNoti(Context ctx) {
		manager(ctx).cancel(ENERGY_RECOVER_ID);
	}

	public static void addDailyRewardNoti(Context ctx, String title, String msg) {
		add(ctx, DAILY_REWARD_ID, title, msg);
	}

	public static void cancelDailyRewardNoti(Context ctx) {
		manager(ctx).cancel(DAILY_REWARD_ID);
	}

	/**
	 * The notification id doubles as the PendingIntent request code, so the two notifications get
	 * separate PendingIntents though both carry the same launch intent; notify with an id already
	 * shown replaces it.
	 */
	private static void add(Context ctx, int id, String title, String msg) {
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// Auto-cancel removes the notification on tap; the small icon is the application's icon.
		Notification noti = new Notification.Builder(ctx)
				.setSmallIcon(ctx.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(msg)
				.setContentIntent(PendingIntent.getActivity(ctx, id, launch, 0))
				.setAutoCancel(true).build();
		manager(ctx).notify(id, noti);
	}

	private static NotificationManager manager(Context ctx) {
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
