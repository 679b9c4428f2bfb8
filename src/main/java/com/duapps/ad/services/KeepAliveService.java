package com.duapps.ad.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by KeepAlive: sends the start heart beat and arms the hourly alarm that keeps them
 * coming.
 */
public class KeepAliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start beat goes out first, and the hourly alarm armed next then keeps the beats
        // coming.
        HeartBitManager.scheduleHeartBeat(this, 0);
        HeartBitManager.scheduleAlarm(this);
        // START_STICKY has the system restart the service after a kill, with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
