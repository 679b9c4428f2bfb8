/*
 * Runs a repeating job on a background HandlerThread that decides whether to post a notification
 * ad. start schedules the first run for the rest of the interval since the last show, or
 * immediately on first launch. Each run calls tryShow and then reschedules itself one interval
 * later. tryShow checks, in order, the remote switch, the protection period, the daily limit and
 * the network, and reports a distinct stat for each refusal. requestAd loads through the shared
 * loader; on success it posts notification id 1, which opens NotificationAdActivity, and records
 * show time and count.
 */
package com.daldato.outerads.ad.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.DataCallbackManager;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.ad.notification.NotificationListener;
import com.util.time.TimeProvider;

public class NotificationAdScheduler {

    private static final String TAG = NotificationAdScheduler.class.getSimpleName();

    private static NotificationAdScheduler sInstance;

    private static NotificationManager mNotifiManager;

    private Context mContext;

    private Handler mHandler;

    /**
     * Re-reads the organic flag on every run, so a changed interval applies from the next round.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isOrganic = LockerPrefs.isOrganicUser();

            tryShow(isOrganic);

            mHandler.postDelayed(this, DataCallbackManager.getNotifyIntervalTime(isOrganic) * 3600L * 1000);
        }
    };

    private NotificationAdScheduler() {
        // A dedicated background thread that is never quit, so it lives as long as the process.
        HandlerThread handlerThread = new HandlerThread("no", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    public static NotificationAdScheduler getInstance() {
        if (sInstance == null) {
            synchronized (NotificationAdScheduler.class) {
                if (sInstance == null) {
                    sInstance = new NotificationAdScheduler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the context used by later runs. Calling start again removes the pending run before
     * scheduling a new one.
     */
    public void start(Context context) {
        mContext = context;

        long showTime = LockerPrefs.getNotifyAdShowTime();
        long firstTime = LockerPrefs.getFirstStartTime();
        if (showTime > 0 || firstTime > 0) {
            // wait for the rest of the interval since the last show
            boolean isOrganic = LockerPrefs.isOrganicUser();
            // The delay counts from the last show time only. For a 6 h interval with the last show
            // 2 h ago: 21,600,000 − 7,200,000 = 14,400,000 ms. If the interval has already passed,
            // the delay is negative and Handler runs the job at once.
            long postTime = DataCallbackManager.getNotifyIntervalTime(isOrganic) * 3600L * 1000
                    - (System.currentTimeMillis() - LockerPrefs.getNotifyAdShowTime());
            mHandler.removeCallbacks(loadRunnable);
            LogHelper.d(TAG, "postTime : " + postTime);
            mHandler.postDelayed(loadRunnable, postTime);
        } else {
            LogHelper.d(TAG, "first load");

            mHandler.removeCallbacks(loadRunnable);
            mHandler.post(loadRunnable);
        }
    }

    private void tryShow(boolean isOrganic) {

        if (!DataCallbackManager.isNotifyAdSwitch(isOrganic)) {
            LogHelper.d(TAG, "isOrganic = " + isOrganic + " ,notification ad switch is off");

            StatsReporter.reportEventNumber("nac",
                    "noasf1",
                    1);
            return;
        }

        int protectTime = DataCallbackManager.getNotifyProtectTime(isOrganic);
        // The protection span in milliseconds is compared with TimeProvider's elapsed time. No ad
        // is shown until the elapsed time reaches that span.
        if (protectTime * 3600L * 1000 > TimeProvider.getInstance().getElapsedTime()) {
            LogHelper.d(TAG, "isOrganic = " + isOrganic + " ,notification in protect time, protime = "
                    + protectTime);

            StatsReporter.reportEventNumber("nac",
                    "noasf2",
                    1);
            return;
        }

        int showLimit = DataCallbackManager.getNotifyShowLimit(isOrganic);
        LogHelper.d(TAG, "showLimit " + showLimit);
        // reset the show count once a day has passed
        long beginTime = LockerPrefs.getNotifyAdBegin();
        // Resets only the count. The window start is renewed in requestAd when a show happens.
        if (System.currentTimeMillis() - beginTime > 24 * 60 * 60 * 1000) {
            LockerPrefs.setNotifyAdShowCount(0);
        }
        int showCount = LockerPrefs.getNotifyAdShowCount();
        LogHelper.d(TAG, "showCount " + showCount);
        // A limit of zero or below refuses every show.
        if (showLimit <= showCount) {
            LogHelper.d(TAG, "isOrganic = " + isOrganic
                    + " ,notification in show limit, showLimit = " + showLimit + " ,showCount = "
                    + showCount);

            StatsReporter.reportEventNumber("nac",
                    "noasf3",
                    1);
            return;
        }

        if (!Utils.checkNetWork(mContext)) {
            StatsReporter.reportEventNumber("nac",
                    "noasf4", 1);
            return;
        }

        requestAd();
    }

    private void requestAd() {
        NotificationAdLoader adLoader = NotificationAdLoader.getInstance(mContext,
                AppConfig.SCENE_CODE_3);
        adLoader.setListener(new NotificationListener() {
            @Override
            public void onSuccess(Notification notification, boolean hasBigContent) {
                if (notification != null) {
                    Intent intent = new Intent(mContext, NotificationAdActivity.class);
                    // Clear-top with new-task reuses an open NotificationAdActivity, which then
                    // receives onNewIntent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 0 with update-current means every notification shares one
                    // PendingIntent whose extras are refreshed.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentIntent = pendingIntent;
                    if (mNotifiManager == null) {
                        mNotifiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    // The fixed id 1 means each new ad notification replaces the previous one.
                    mNotifiManager.notify(1, notification);

                    StatsReporter.reportEventNumber("nac",
                            "nans",
                            1);

                    // save time
                    LockerPrefs.markNotifyAdShowTime();
                    int showCount;
                    // Renews the window when more than 24 h have passed. For example, with the
                    // window start 25 h ago, count becomes 1; with the start 3 h ago and count 2,
                    // it becomes 3.
                    if (System.currentTimeMillis() - LockerPrefs.getNotifyAdBegin() > 24 * 60 * 60 * 1000) {// over
                                                                                                 // 24h
                        LockerPrefs.markNotifyAdBegin();
                        showCount = 1;
                    } else {
                        showCount = LockerPrefs.getNotifyAdShowCount() + 1;
                    }
                    LockerPrefs.setNotifyAdShowCount(showCount);
                }
            }

            @Override
            public void onError(int errorCode) {
                // Every loader error, including the -1 busy case, is reported under this one
                // event.
                StatsReporter.reportEventNumber("nac",
                        "noasf5", 1);
            }
        });
        adLoader.load();
    }
}
