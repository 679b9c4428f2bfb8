/*
 * Shows a tip notification whose button and body both open LockerCloseSysLockBlankActivity, and
 * cancels it by the same id 9. When the system lock is secure and its settings aren't hidden, the
 * class arms a one-shot alarm a day ahead that fires CloseSysLockNotiAlarmBroadcastReceiver.
 */
package com.syvabex.lockscreen.notification;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.Logger;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

/**
 * 该通知主要用于关闭系统锁
 *
 */
public class SysLockNotifier {
	/**
	 * 显示关闭系统锁的提示通知
	 */
	public static void showOngoingNotification(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.lk_statusbar_ongoing);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ComponentName component = new ComponentName(context,
				LockerCloseSysLockBlankActivity.class);
		intent.setComponent(component);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
		// intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.bt_optimize, pendingIntent);
		Notification notification = new Notification();
		notification.icon = R.drawable.lk_close_sys_lock_noti_icon;
		notification.tickerText = context.getResources().getString(
				R.string.lk_notification_title);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling before notifying posts the notification afresh instead of updating a visible
		// one in place.
		nm.cancel(9);
		nm.notify(9, notification);

		StatsReporter.reportEventNumber("ncslk", "ncsls", 1);
	}

	/**
	 * 清除通知
	 */
	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(9);
	}

	/**
	 * 系统锁为安全锁时安排提醒
	 */
	public static void scheduleReminderIfSecure() {
		boolean showTip = false;
		if (!SystemHelper.isLockSettingHidden(LockerApp.appContext)) {
			KeyguardManager km = (KeyguardManager) LockerApp.appContext
					.getSystemService(Context.KEYGUARD_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// isKeyguardSecure exists from Jelly Bean on; on older releases, or when lock
				// settings are hidden, no reminder is set.
				showTip = km.isKeyguardSecure();
			}
		}
		if (showTip) {
			scheduleAlarm();
		}
	}

	/**
	 * 一天后显示提示闹铃
	 */
	public static void scheduleAlarm() {
		Intent intent = new Intent(LockerApp.appContext,
				CloseSysLockNotiAlarmBroadcastReceiver.class);
		intent.setAction("alarm_receiver");
		// The intent and request code are the same each time, so FLAG_UPDATE_CURRENT reuses one
		// PendingIntent and a new alarm replaces the pending one.
		PendingIntent sender = PendingIntent.getBroadcast(LockerApp.appContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) LockerApp.appContext
				.getSystemService(Context.ALARM_SERVICE);
		// 1000 * 24 * 3600 = 86,400,000 ms, one day of wall-clock time.
		long time = System.currentTimeMillis() + 1000L * 24 * 3600;
		try {
			// From KitKat on, plain set() may be deferred, so setExact keeps the time; RTC doesn't
			// wake a sleeping device.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				am.setExact(AlarmManager.RTC, time, sender);
			} else {
				am.set(AlarmManager.RTC, time, sender);
			}
		} catch (SecurityException e) {
			// A refused alarm is only logged, and no reminder is set in that case.
			Logger.logException("LockerAppSecurityException", e);
		}

	}

}
