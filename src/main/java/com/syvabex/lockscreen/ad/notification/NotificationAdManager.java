package com.syvabex.lockscreen.ad.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.DataCallbackManager;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.Logger;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.util.NetworkUtils;

/**
 * Posts the notification-bar ad every configured interval, within the notify-ad config (switch,
 * protect time since first start, daily limit) and only with a network.
 */
public class NotificationAdManager {
    private static final String TAG = "NotificationAdManager";
    private static final long HOUR = 3600L * 1000;
    private static Handler handler;

    /**
     * Each run reposts itself whatever tryShow decides, and the interval is read again on every
     * run.
     */
    private static final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isOrganic = LockerPrefs.isOrganicUser();
            tryShow(isOrganic);
            // The interval is in hours, e.g. 6 gives 21,600,000 ms.
            handler.postDelayed(this, DataCallbackManager.getNotifyIntervalTime(isOrganic) * HOUR);
        }
    };

    /**
     * (Re)starts the loop: the next try comes when the interval since the last show has passed.
     */
    public static synchronized void scheduleNextRefresh() {
        // synchronized stops two callers from starting two handler threads. The thread lives as
        // long as the process.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("notify_ad", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        long delay = 0;
        long showTime = LockerPrefs.getNotifyAdShowTime();
        // A showTime of 0 (never shown) tries at once. Example: with a 6 h interval, a show 2 h
        // ago gives a 4 h delay; a show 8 h ago gives -2 h, which is clamped to 0.
        if (showTime > 0) {
            delay = DataCallbackManager.getNotifyIntervalTime(LockerPrefs.isOrganicUser()) * HOUR
                    - (System.currentTimeMillis() - showTime);
        }
        // Removing first stops repeated calls from running two loops.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, Math.max(0, delay));
    }

    /**
     * Loads and posts the ad at once, without the config checks.
     */
    public static void showAdNotification(Context context) {
        // Uses the application context, so the ad listener holds no activity.
        requestAd(context.getApplicationContext());
    }

    private static void tryShow(boolean isOrganic) {
        String fail = null;
        // The first failing check names the reason reported under "nac": noasf1 switch off, noasf2
        // protect time, noasf3 daily limit, noasf4 no network.
        if (!DataCallbackManager.isNotifyAdSwitch(isOrganic)) {
            fail = "noasf1";
        } else if (DataCallbackManager.getNotifyProtectTime(isOrganic) * HOUR
                > System.currentTimeMillis() - LockerPrefs.getFirstStartTime()) {
            fail = "noasf2";
        } else {
            // The count is zeroed here once 24 hours have passed; the new window begins in
            // onSuccess.
            if (System.currentTimeMillis() - LockerPrefs.getNotifyAdBegin() > 24 * HOUR) {
                LockerPrefs.setNotifyAdShowCount(0);
            }
            if (DataCallbackManager.getNotifyShowLimit(isOrganic) <= LockerPrefs.getNotifyAdShowCount()) {
                fail = "noasf3";
            } else if (!NetworkUtils.isNetworkAvailable(LockerApp.appContext)) {
                fail = "noasf4";
            }
        }
        if (fail != null) {
            Logger.logInfo(TAG, "no notification ad: " + fail);
            StatsReporter.reportEventNumber("nac", fail, 1);
        } else {
            requestAd(LockerApp.appContext);
        }
    }

    private static void requestAd(final Context context) {
        NotificationAdController controller = NotificationAdController.getInstance(context, AppConfig.SCENE_CODE_3);
        controller.setListener(new NotificationListener() {
            @Override
            public void onSuccess(Notification notification, boolean isBigImage) {
                Intent intent = new Intent(context, NotifyAdActivity.class);
                intent.putExtra("ad_style", isBigImage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extra. The fixed tag and id 1 make each ad notification replace the last.
                notification.contentIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(TAG, 1, notification);
                StatsReporter.reportEventNumber("nac", "nans", 1);

                // Shows from showAdNotification are counted here too, and this time drives
                // scheduleNextRefresh.
                LockerPrefs.markNotifyAdShowTime();
                if (System.currentTimeMillis() - LockerPrefs.getNotifyAdBegin() > 24 * HOUR) {
                    LockerPrefs.markNotifyAdBegin();
                    LockerPrefs.setNotifyAdShowCount(1);
                } else {
                    LockerPrefs.setNotifyAdShowCount(LockerPrefs.getNotifyAdShowCount() + 1);
                }
            }

            @Override
            public void onError(int errorCode) {
                StatsReporter.reportEventNumber("nac", "noasf5", 1);
            }
        });
        controller.load();
    }
}
