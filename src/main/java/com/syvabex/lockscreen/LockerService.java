package com.syvabex.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process, and with it the lock window and its screen receivers, running; the
 * system restarts it after a kill.
 */
public class LockerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Created along with the service, so the lock window exists whenever the service runs.
        LockScreenWindow.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
