package com.syvabex.lockscreen.landingpage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.syvabex.lockscreen.DataCallbackManager;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.Logger;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.landingpage.front.FrontLandingPageGuideActivity;
import com.syvabex.lockscreen.util.MemoryUtils;
import com.syvabex.lockscreen.util.NetworkUtils;
import com.locker.lockscreen.security.R;

/**
 * 提供展示消息提醒的功能
 * 
 */
public class FrontNotifyHelper {
    private final static String TAG = "FrontNotifyHelper";

    public static void show() {
        showIfEligible(false);
    }

    /**
     * forceShow skips every eligibility check, including the minimum interval.
     */
    public static void showIfEligible(boolean forceShow) {
        Logger.logInfo(TAG, "try show notify");
        if (forceShow || canShowNotify()) {
            postNotification(LockerApp.appContext);
        }
    }

    /**
     * The notification is allowed only when the screen is on, a network is available, the switch
     * is enabled, the interval has passed and memory usage is at or above the threshold. The
     * checks stop at the first one that fails.
     */
    private static boolean canShowNotify() {
        boolean rst = false;
        if (!((PowerManager) LockerApp.appContext.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            // 屏幕不亮，不能弹出消息框
            Logger.logInfo(TAG, "screen is off");
        } else if (!NetworkUtils.isNetworkAvailable(LockerApp.appContext)) {
            Logger.logInfo(TAG, "no network");
        } else if (!DataCallbackManager.isFrontSwitch()) {
            // 配置关闭了提醒
            Logger.logInfo(TAG, "switch off");
        } else if (System.currentTimeMillis() - LockerPrefs.getFrontLpNotifyLastShow() < DataCallbackManager
                .getFrontInterval() * 3600000L) {
            // 时间间隔不足
            Logger.logFormatted(TAG, "interval in %d h", DataCallbackManager.getFrontInterval());
        } else {
            int[] memInfo = MemoryUtils.getMemoryKb();
            // A non-positive total would make the division below fail, so it is treated as
            // unreadable.
            if (memInfo[1] <= 0) {
                Logger.logInfo(TAG, "unable to read memory info");
            } else {
                // Integer percentage of memory in use. For example, 512 of 2048 gives 100 - 25 =
                // 75.
                int usage = (int) (100 - (memInfo[0] * 100L / memInfo[1]));// 内存利用率
                if (usage < DataCallbackManager.getFrontThreshold()) {
                    // 内存利用率达不到阈值
                    Logger.logFormatted(TAG, "ram usage = %d < %d", usage, DataCallbackManager.getFrontThreshold());
                } else {
                    rst = true;
                }
            }
        }
        return rst;
    }

    private static void postNotification(Context context) {
        Logger.logInfo(TAG, "show notify");
        PendingIntent contentIntent = createPendingIntent(context);
        RemoteViews rv = createRemoteViews(context);
        // The button inside the custom layout and the notification body both open the same guide
        // activity.
        rv.setOnClickPendingIntent(R.id.confirm, contentIntent);
        Notification notification = new NotificationCompat.Builder(context).setAutoCancel(true)
                .setSmallIcon(R.drawable.front_lp_noti_small)
                .setTicker(Html.fromHtml(context.getString(R.string.scene_front_end_notify_content))).setDefaults(0)
                .setContentIntent(contentIntent).setContent(rv).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("FrontLPNotification",
                3, notification);
        // 更新最后显示时间
        LockerPrefs.setFrontLpNotifyLastShow(System.currentTimeMillis());
        StatsReporter.reportEventNumber("flnc", "flns", 1);
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, FrontLandingPageGuideActivity.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this activity before creating a
        // new one.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static RemoteViews createRemoteViews(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.front_lp_notification);
        rv.setTextViewText(R.id.message, Html.fromHtml(context.getString(R.string.scene_front_end_notify_content)));
        return rv;
    }
}
