package com.syvabex.lockscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The 12-hour wake-up alarm set by LockerApp: makes sure LockerService runs and sets the next one.
 */
public class AliveBroadcastReceiver extends BroadcastReceiver {
    /**
     * 12 h in milliseconds: 43,200,000.
     */
    private static final long INTERVAL = 1000L * 60 * 60 * 12;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the alarm's own action is handled. Any other broadcast to this receiver is ignored.
        if (!"alarm_receiver".equals(intent.getAction())) {
            return;
        }
        context.startService(new Intent(context, LockerService.class));
        Intent next = new Intent(context, AliveBroadcastReceiver.class);
        next.setAction("alarm_receiver");
        // The same request code and action give the same PendingIntent, so the alarm set below
        // replaces the pending one instead of adding a second.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, next,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // setExact throws SecurityException where exact alarms aren't permitted. The inexact
            // set still fires, somewhat after 12 h.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, sender);
        } catch (SecurityException e) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, sender);
        }
    }
}
