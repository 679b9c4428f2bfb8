/*
 * Manages features that a user unlocks by installing an app after clicking its ad. Per-type state
 * is stored in the "ad_unlock" preferences under a key prefix plus type.key: click package, time,
 * source and channel, the unlocked and enabled flags, and times. onPackageInstalled matches an
 * installed package against those click records and unlocks the feature if the click was under 24
 * hours earlier. canShowAd and prefetchAd gate ad loading on the entrance switch, remaining locked
 * features, minutes since the last AUTO_KILL_APP show and network. The report methods send JSON
 * events through StatsReporter.
 */
package com.duapps.adunlock;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.DuNativeAd;
import com.duapps.base.DuLog;
import com.duapps.base.NetworkUtil;
import com.duapps.base.StatsReporter;
import com.duapps.resultcard.EntranceType;
import com.duapps.scene.AdUnlockConfig;
import com.duapps.scene.AppListKey;
import com.duapps.scene.PrefsHelper;
import com.duapps.scene.apps.AppItem;
import com.duapps.scene.apps.AppListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告解锁功能管理类，负责广告解锁功能数据、解锁逻辑的管理
 *
 */

public class AdUnlockManager extends Observable {
    /**
     * Captured once when the class loads, so a later change in DuLog's debug state has no effect
     * unless this field is reassigned.
     */
    public static boolean debugEnabled = DuLog.isDebug();

    /**
     * 将已解锁但未激活的功能重新锁定
     *
     */
    public static void resetLockedFeatures(Context context) {
        for (AdUnlockType type : AdUnlockType.values()) {
            // Only features unlocked but not activated are reset. The click fields go back to the
            // getters' defaults, "" and "unknow", so a later install of the old package no longer
            // matches any record.
            if (type.isUnlocked() && !type.isActivated()) {
                setUnlocked(context, type, false);
                setEnabled(context, type, false);
                setAdClickPkg(context, type, "");
                setAdClickFrom(context, type, "unknow");
                setAdClickChannel(context, type, "unknow");
            }
        }
    }

    /**
     * 应用安装成功回调（解锁相应功能）
     *
     * @param context 组件上下文
     * @param pkg     应用包名
     */
    public static void onPackageInstalled(Context context, String pkg) {
        if (debugEnabled) {
            DuLog.i("AdUnlock", "install pkgname=" + pkg);
        }
        AdUnlockType unlockType = null;
        // The loop does not stop at a match, so if several types recorded the same package, the
        // last one in declaration order is chosen.
        for (AdUnlockType type : AdUnlockType.values()) {
            String adPkg = getAdClickPkg(context, type);
            if (TextUtils.equals(pkg, adPkg)) {
                unlockType = type;
            }
        }
        if (unlockType == null) {
            if (debugEnabled) {
                DuLog.i("AdUnlock", pkg + "，不存在对应的广告点击记录");
            }
            return;
        }
        // Defaults to 0 when no click was stored, which puts the difference far beyond 24 hours
        // and leads to the else branch.
        long clickTime = getAdClickTime(context, unlockType);
        // 24*60*60*1000 = 86,400,000 ms, which fits in an int. A click at T followed by an install
        // at T+23h unlocks the feature; an install at T+25h only logs. The click record is not
        // cleared afterwards, so a reinstall within the window unlocks again and reports again.
        if (System.currentTimeMillis() - clickTime < 24 * 60 * 60 * 1000 &&
                // 点击在24小时内，并且安装的是该功能记录的广告应用
                TextUtils.equals(pkg, getAdClickPkg(context, unlockType))) {
            // 解锁
            setUnlocked(context, unlockType, true);
            setEnabled(context, unlockType, true);
            // 上报统计
            reportUnlockAdInstall(context, unlockType, getAdClickFrom(context, unlockType), getAdClickChannel(context, unlockType));

            if (debugEnabled) {
                DuLog.i("AdUnlock", "feature: " + unlockType + " has been unlocked.");
            }
        } else {
            if (debugEnabled) {
                DuLog.i("AdUnlock", "AdUnLock PackageAdd" + pkg + ",more than 24 hours; invalid unlock ");
            }
        }
    }

    /**
     * 是否已经解锁所有功能
     *
     */
    public static boolean isAllUnlocked() {
        // Uses the enum's own isUnlocked, not the preference getter below; an enum with no
        // constants would yield true.
        for (AdUnlockType type : AdUnlockType.values()) {
            if (!type.isUnlocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 广告预拉取(如满足条件：可预拉取)
     *
     * @param context 组件上下文
     * @param type    入口类型
     */
    public static void prefetchAd(Context context, EntranceType type) {
        AdUnlockConfig.UnlockSettings settings = AdUnlockConfig.getSettings(context);
        long showTime = getLastShowTime(context, AdUnlockType.AUTO_KILL_APP);
        // Whole minutes since the last AUTO_KILL_APP show, truncated. With no stored show time it
        // counts from the epoch, so the first check passes.
        long offsetTime = (System.currentTimeMillis() - showTime) / (60 * 1000);
        // Uses a strict greater-than, whereas canShowAd blocks only while offset < interval. At
        // exactly intervalMinutes, for example 30 and 30, a show is allowed but no prefetch
        // happens.
        if (NetworkUtil.isNetworkAvailable(context) && !isAllUnlocked() && offsetTime > settings.intervalMinutes) {
            // The ad object is not kept; only its fill call is made, on the application context.
            new com.duapps.ad.DuNativeAd(context.getApplicationContext(), type.getAdSid()).fill();
            if (debugEnabled) {
                DuLog.i("AdUnlock", "AdUnlock 广告预拉取");
            }
        }
    }

    /**
     * 随机提取一个剩余未解锁的功能
     *
     */
    public static AdUnlockType pickLockedFeature() {
        List<AdUnlockType> sequence = new ArrayList<AdUnlockType>();
        for (AdUnlockType type : AdUnlockType.values()) {
            if (!type.isUnlocked()) {
                sequence.add(type);
            }
        }
        // A null result means every feature is unlocked, and canShowAd relies on that to reject.
        if (sequence.isEmpty()) {
            return null;
        }
        if (sequence.size() == 1) {
            return sequence.get(0);
        }
        // shuffle uses its own default random source, so repeated calls can pick different
        // features. The size-1 shortcut above returns the same result without shuffling.
        Collections.shuffle(sequence);
        return sequence.get(0);
    }

    /**
     * 关闭后台应用
     *
     */
    @SuppressWarnings("unchecked")
    public static void killBackgroundApps(Context context) {
        // The unchecked cast throws ClassCastException if getAppList returns a List that is not an
        // ArrayList.
        ArrayList<AppItem> list = (ArrayList<AppItem>) AppListUtil.getAppList(AppListKey.getDefault());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission, or else
                // it throws SecurityException. It only affects processes the system considers safe
                // to kill.
                am.killBackgroundProcesses((list.get(i).pkgName));
                DuLog.d("AdUnlock", "pkgname:" + list.get(i).pkgName);
            }
            DuLog.d("AdUnlock", "kill apps");
        }
    }

    public static int getVersionCode(Context context) {
        // Returns 0 when no version code has been stored.
        return PrefsHelper.getPrefs(context, "ad_unlock").getInt("version_code", 0);
    }

    public static void setVersionCode(Context context, int versionCode) {
        PrefsHelper.getPrefs(context, "ad_unlock").edit().putInt("version_code", versionCode).apply();
    }

    public static boolean isUnlocked(Context context, AdUnlockType type) {
        // All per-feature values live in the "ad_unlock" file under a prefix plus type.key, here
        // "unlocked_" plus the key, defaulting to false.
        return PrefsHelper.getPrefs(context, "ad_unlock").getBoolean("unlocked_" + type.key, false);
    }

    public static void setUnlocked(Context context, AdUnlockType type, boolean unlocked) {
        // apply updates memory at once and writes to disk in the background, so a process killed
        // right after may lose the write.
        PrefsHelper.getPrefs(context, "ad_unlock").edit().putBoolean("unlocked_" + type.key, unlocked).apply();
    }

    public static boolean isEnabled(Context context, AdUnlockType type) {
        return PrefsHelper.getPrefs(context, "ad_unlock").getBoolean("enable_" + type.key, false);
    }

    public static void setEnabled(Context context, AdUnlockType type, boolean enabled) {
        PrefsHelper.getPrefs(context, "ad_unlock").edit().putBoolean("enable_" + type.key, enabled).apply();
    }

    public static long getEnableTime(Context context, AdUnlockType type) {
        return PrefsHelper.getPrefs(context, "ad_unlock").getLong("enable_time_" + type.key, 0);
    }

    public static void setEnableTime(Context context, AdUnlockType type) {
        PrefsHelper.getPrefs(context, "ad_unlock").edit().putLong("enable_time_" + type.key, System.currentTimeMillis()).apply();
    }

    public static void setAdClickTime(Context context, AdUnlockType type) {
        // Stamps the current time; onPackageInstalled measures its 24-hour window from this value.
        PrefsHelper.getPrefs(context, "ad_unlock").edit().putLong("ad_click_time_" + type.key, System.currentTimeMillis()).apply();
    }

    public static long getAdClickTime(Context context, AdUnlockType type) {
        return PrefsHelper.getPrefs(context, "ad_unlock").getLong("ad_click_time_" + type.key, 0);
    }

    public static void setAdClickPkg(Context context, AdUnlockType type, String pkg) {
        PrefsHelper.getPrefs(context, "ad_unlock").edit().putString("ad_click_pkg_" + type.key, pkg).apply();
    }

    public static String getAdClickPkg(Context context, AdUnlockType type) {
        // The "" default stands for no click record, so no installed package name matches it.
        return PrefsHelper.getPrefs(context, "ad_unlock").getString("ad_click_pkg_" + type.key, "");
    }

    public static void setAdClickFrom(Context context, AdUnlockType type, String scene) {
        PrefsHelper.getPrefs(context, "ad_unlock").edit().putString("ad_click_from_" + type.key, scene).apply();
    }

    public static String getAdClickFrom(Context context, AdUnlockType type) {
        // The "unknow" default, spelled as stored, matches what resetLockedFeatures writes and
        // goes into reports verbatim.
        return PrefsHelper.getPrefs(context, "ad_unlock").getString("ad_click_from_" + type.key, "unknow");
    }

    public static void setAdClickChannel(Context context, AdUnlockType type, String channle) {
        PrefsHelper.getPrefs(context, "ad_unlock").edit().putString("ad_click_channel_" + type.key, channle).apply();
    }

    public static String getAdClickChannel(Context context, AdUnlockType type) {
        return PrefsHelper.getPrefs(context, "ad_unlock").getString("ad_click_channel_" + type.key, "unknow");
    }

    public static void setLastShowTime(Context context, AdUnlockType type) {
        PrefsHelper.getPrefs(context, "ad_unlock").edit().putLong("last_show_" + type.key, System.currentTimeMillis()).apply();
    }

    public static long getLastShowTime(Context context, AdUnlockType type) {
        // Returns 0 when nothing was shown, which makes the elapsed minutes in canShowAd and
        // prefetchAd very large.
        return PrefsHelper.getPrefs(context, "ad_unlock").getLong("last_show_" + type.key, 0);
    }

    /**
     * Every report method builds a small JSONObject from the given fields and passes it to
     * StatsReporter under a fixed event name. A JSONException is only printed, and the event is
     * dropped.
     */
    public static void reportUnlockAdShow(Context context, AdUnlockType type, String from, String channle) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feature", type.key);
            jsonObject.put("from", from);
            jsonObject.put("channel", channle);
            StatsReporter.getInstance(context).report("ds_unlockadsh", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportUnlockAdClick(Context context, AdUnlockType type, String from, String channel) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feature", type.key);
            jsonObject.put("from", from);
            jsonObject.put("channel", channel);
            StatsReporter.getInstance(context).report("ds_unlockadcl", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportUnlockShow(Context context, AdUnlockType type, String from) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feature", type.key);
            jsonObject.put("from", from);
            StatsReporter.getInstance(context).report("ds_unlocksh", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportUnlockClick(Context context, AdUnlockType type, String from) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feature", type.key);
            jsonObject.put("from", from);
            StatsReporter.getInstance(context).report("ds_unlockcl", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportUnlockAdInstall(Context context, AdUnlockType type, String from, String channle) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feature", type.key);
            jsonObject.put("from", from);
            jsonObject.put("channel", channle);
            StatsReporter.getInstance(context).report("ds_unlockadins", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportEntrance(Context context, AdUnlockType type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feature", type.key);
            StatsReporter.getInstance(context).report("ds_unlockent", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callers in canShowAd use reason 1 for no network, 2 for no ad inventory and 3 for the
     * interval not elapsed, always with from set to "scard".
     */
    public static void reportUnlockShowFail(Context context, String from, int reason) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from", from);
            jsonObject.put("reason", reason);
            StatsReporter.getInstance(context).report("ds_adunlockshfl", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order: switch, remaining locked feature, interval, network, ad
     * inventory. The first failure sets the reason and skips the rest. Only the last three send a
     * failure report, and only when reportFail is true.
     */
    public static boolean canShowAd(Context context, EntranceType type, boolean reportFail) {
        String cannotReason = null;
        boolean result = false;
        AdUnlockConfig.UnlockSettings settings = AdUnlockConfig.getSettings(context);
        long showTime = getLastShowTime(context, AdUnlockType.AUTO_KILL_APP);
        long offsetTime = (System.currentTimeMillis() - showTime) / (60 * 1000);
        if (!settings.isSwitchOn(type)) {
            cannotReason = "开关为关";
        } else if (pickLockedFeature() == null) {
            cannotReason = "已解锁";
        } else if (settings.intervalMinutes > 0 && offsetTime < settings.intervalMinutes) {
            cannotReason = "未超过间隔时间";
            if (reportFail) {
                reportUnlockShowFail(context, "scard", 3);
            }
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            cannotReason = "无网";
            if (reportFail) {
                reportUnlockShowFail(context, "scard", 1);
            }
        } else {
            // Unlike prefetchAd, this uses the caller's context directly; getTotal at or below 0
            // counts as no inventory.
            DuNativeAd nativeAd = new DuNativeAd(context, type.getAdSid());
            int total = nativeAd.getTotal();
            if (total <= 0) {
                cannotReason = "无广告";
                if (reportFail) {
                    reportUnlockShowFail(context, "scard", 2);
                }
            } else {
                result = true;
            }
        }

        if (!result) {
            // The reason is logged on every failure, whatever debugEnabled says.
            DuLog.i("AdUnlock", "AdUnlock cannot show reason:" + cannotReason);
        }
        return result;
    }
}
