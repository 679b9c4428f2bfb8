/*
 * Gathers app and device status and passes it as named events to a shared statService instance.
 * scheduleDailyReport starts a 12-hour cycle. In each cycle, reportDailyStatus reports the locker
 * switch, the password, accessibility, usage access, the system keyguard, notification access and
 * the wallpaper source, stores the report time and posts the next run. The other public methods
 * send single events: strings, numbers under a key, or JSON objects. There are also once-only
 * memory, out-of-memory and install reports; the install report is delayed when the install is
 * very recent and no referrer is stored.
 */
package com.syvabex.lockscreen;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.daldato.dxservice.core.b;
import com.syvabex.lockscreen.accessibility.LockerAccessibilityService;
import com.syvabex.lockscreen.guide.AccessibilityGuideManager;
import com.syvabex.lockscreen.notification.NotificationRepository;
import com.syvabex.lockscreen.security.PasswordManager;
import com.syvabex.lockscreen.util.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {

    /**
     * Obtained once at class load and used by every method except reportInstallReferrer, which
     * calls b.a with its own context.
     */
    private static final b statService = b.a(LockerApp.appContext);

    /**
     * Kept as one instance so removeCallbacks in reportDailyStatus can match a pending run.
     */
    private static final Runnable dailyReport = new Runnable() {
        @Override
        public void run() {
            reportDailyStatus();
        }
    };

    public static void flushReport(int type) {
        statService.a(type);
    }

    /**
     * 安排每12小时一次的状态上报
     */
    public static void scheduleDailyReport() {

        long lastReportTime = LockerPrefs.getLastStReportTime();
        // A stored time of 0 or less means no report yet, so one runs now. For example, a report
        // 10 hours ago gives timeGap 36,000,000 ms, so the next run is posted 43,200,000 -
        // 36,000,000 = 7,200,000 ms (2 hours) later.
        if (lastReportTime <= 0) {
            reportDailyStatus();
        } else {
            long timeGap = System.currentTimeMillis() - lastReportTime;
            if (timeGap > 12 * 60 * 60 * 1000) {
                //上次报告时间超过12小时
                reportDailyStatus();
            } else {
                //没有达到间隔时间间隔，则在下次间隔时间进行上报
                LockerApp.postDelayed(dailyReport, 12 * 60 * 60 * 1000 - timeGap);
            }
        }
    }

    /**
     * 上传用户当前的状况
     */
    public static void reportDailyStatus() {
        int type = 0;
        // Boolean states are reported as the strings "1" or "0".
        reportEvent("lssc", "" + (LockerPrefs.isLockerSwitchOn() ? 1 : 0));
        reportEvent("lssp", "" + (PasswordManager.hasRecoveryAccount() ? 1 : 0));
        reportEvent("lsen", "" + (PasswordManager.isSecurityEnabled() ? 1 : 0));
        reportEvent("lacsc", "" + (LockerAccessibilityService.isServiceRunning() ? 1 : 0));
        reportSign();
        //追加获取Usage Access权限的统计
        if (AccessibilityGuideManager.getInstance(LockerApp.appContext).isLollipopMr1OrLater()) {

            reportEvent("lusc",
                    "" + (AccessibilityGuideManager.getInstance(LockerApp.appContext).hasUsageAccess() ? 1 : 0));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //统计系统锁屏的开启情况
            reportEvent("lhslo",
                    "" + (LockerApp.getKeyguardManager().isKeyguardSecure() ? 1 : 0));
        }

        // Notification-listener availability is reported 3000 ms after the rest of this report.
        LockerApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Notification Listener
                reportEvent("lnen",
                        "" + (NotificationRepository.getInstance(LockerApp.appContext).isAvailable() ? 1 : 0));
            }
        }, 3000);

        // Wallpaper type is 0 when the path is empty, contains "defaultwallpager", or matches
        // neither test below. Otherwise it is 1 if the path contains "local" and 2 if it contains
        // "line"; "local" is tested first.
        if (!LockerPrefs.getWallpaperFilePath().equals("") && !LockerPrefs.getWallpaperFilePath().contains("defaultwallpager")) {
            if (LockerPrefs.getWallpaperFilePath().contains("local")) {
                type = 1;
            } else if (LockerPrefs.getWallpaperFilePath().contains("line")) {
                type = 2;
            }
        }
        reportEvent("lwusc",
                "" + type);

        // Stored before rescheduling, so a later scheduleDailyReport in a new process measures its
        // gap from here.
        LockerPrefs.setLastStReportTime(System.currentTimeMillis());


        // Each report schedules the next one 12 hours ahead, replacing any report still pending,
        // so there is one chain per process.
        LockerApp.removeCallbacks(dailyReport);
        LockerApp.postDelayed(dailyReport, 12 * 60 * 60 * 1000);
    }

    private static void reportSign() {
        String code = ChannelUtils.getChannelCode();
        if (code != null) {
            reportEventNumber("sign", code, 1);
        }
    }

    public static void reportMemoryOnce() {
        final String key = "aml";
        boolean hasReported = LockerPrefs.getFlag("report_once_" + key);
        if (!hasReported) {
            try {
                JSONObject jsonObject = new JSONObject();
                // maxMemory in MiB, rounded down by integer division; for example, 268,435,456
                // bytes gives 256.
                long mem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
                jsonObject.put("mem", mem);

                reportJson(key, jsonObject);

                // The flag is set only after reportJson returns, so an exception leaves it unset
                // and the next call tries again.
                LockerPrefs.setFlag("report_once_" + key);
            } catch (Exception e) {
            }
        }
    }

    public static void reportOutOfMemory(String at) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("at", at);

            reportJson("oom", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 首先判断开关
     * 若开关为启动状态，则发送统计数据
     */
    public static void flushPending() {
        if (LockerPrefs.isLockerSwitchOn()) {
            statService.a();
        }
    }

    public static void flushQueue() {
        statService.b();
    }

    public static void reportInstallReferrer(Context context, String referrer) {
        b statsStore = b.a(context);
        JSONObject values = new JSONObject();
        try {
            values.put("r", referrer);
            values.put("r_t", System.currentTimeMillis());
            statsStore.a("install_referrer", 0, 0, 4, values);
        } catch (JSONException ignore) {
        }
    }

    public static void reportEvent(String eventId, String value) {
        statService.a(eventId, 0, 1, 4, value);
    }

    public static void reportEventNumber(String eventId, String key, Number value) {
        statService.a(eventId, key, value);
    }

    public static void reportJson(String eventId, JSONObject json) {
        statService.a(eventId, 0, 1, 4, json);
    }

    public static void reportInstallInfo(final Context context) {

        String referrer = LockerPrefs.getReferrer();
        long installTime = LockerPrefs.getInstallTime();
        long period = System.currentTimeMillis() - installTime;

        //如果referrer为空且安装未满67秒，先等待67秒
        int delay = !TextUtils.isEmpty(referrer) || period >= 67000 ? 0 : 67000;

        com.daldato.library.dxbase.f.a(new Runnable() {
            @Override
            public void run() {


                int deepLinkRetryCount = LockerPrefs.getReportDeepLinkCount();
                // Counts up to 3 allow one report. The count is then set to 4, so later calls skip
                // this block even if building the JSON failed.
                if (deepLinkRetryCount <= 3) {

                    LockerPrefs.markJudDone();
                    String sign = ChannelUtils.getChannelCode();
                    if (sign == null) {
                        sign = "";
                    }

                    String devId = com.duapps.ad.base.e.a(context);
                    // A null result is sent as "" under "gaid".
                    String gaid = devId == null ? "" : devId;
                    String deepLink = LockerPrefs.getDeepLinkString();

                    // Read again at run time, so a referrer stored during the delay is included;
                    // null becomes "".
                    String referrer = LockerPrefs.getReferrer();
                    try {
                        JSONObject json = new JSONObject();
                        json.put("install_time", installTime);
                        json.put("sign", sign);
                        json.put("lc", com.daldato.DXStatService.stat.c.a(context));
                        json.put("referrer", referrer == null ? "" : referrer);
                        json.put("deep_link", deepLink);
                        json.put("deep_link_time", LockerPrefs.getDeepLinkTime());
                        json.put("deep_link_retry", deepLinkRetryCount);
                        json.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                        json.put("gaid", gaid);
                        StatsReporter.reportJson("install_info", json);
                    } catch (JSONException e) {
                    }


                    //设置为上报深度连接成功
                    LockerPrefs.setReportDeepLinkCount(4);
                }
            }
        }, delay);
    }
}
