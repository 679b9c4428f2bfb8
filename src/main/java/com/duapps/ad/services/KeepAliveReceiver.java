package com.duapps.ad.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The hourly alarm: sends heart beat 4, which re-arms the alarm.
 */
public class KeepAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Type 4 marks an alarm-driven beat, apart from the start beat 0 sent by KeepAliveService.
        HeartBitManager.scheduleHeartBeat(context, 4);
    }
}
