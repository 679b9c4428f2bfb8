/*
 * Persists the lock screen app's settings, counters and timestamps in two private
 * SharedPreferences files through static getter and setter pairs, nearly all bound to one fixed
 * key each. The global_config file is opened when the class loads and holds install and version
 * data, the current city and weather, report state and dialog-display state. The
 * lazy_global_config file is opened on first use through getLazyPrefs and holds most feature
 * switches, guide counters, security values and wallpaper values. Every write uses apply, so the
 * in-memory value changes at once and the disk write happens in the background. A few setters go
 * beyond storage: they toggle the keyguard, send local broadcasts, change cards or disable
 * OuterAdsManager.
 */
package com.syvabex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.daldato.outerads.OuterAdsManager;
import com.syvabex.lockscreen.card.CardManagerRegistry;

import java.util.ArrayList;
import java.util.List;

public class LockerPrefs {
    /**
     * Opened during class initialization, so LockerApp.appContext must already be set when
     * LockerPrefs is first touched; a null context fails the static initializer, and the class is
     * then unusable.
     */
    private static SharedPreferences globalPrefs = LockerApp.appContext.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    /**
     * Stays null until the first getLazyPrefs call, so read it only through that method.
     */
    private static SharedPreferences lazyPrefs;

    /**
     * Opens lazy_global_config on first call and returns the stored instance afterwards; the
     * second null check inside the class lock lets a caller that waited on the lock reuse the
     * instance the first caller stored.
     */
    private static SharedPreferences getLazyPrefs() {
        if (lazyPrefs == null) {
            synchronized (LockerPrefs.class) {
                if (lazyPrefs == null)
                    lazyPrefs = LockerApp.appContext.getSharedPreferences("lazy_global_config", Context.MODE_PRIVATE);
            }
        }
        return lazyPrefs;
    }

    /**
     * Wall-clock milliseconds of the first checkPackageVersion run, or 0 if that method has never
     * run.
     */
    public static long getInstallTime() {
        return globalPrefs.getLong("key_install_time", 0);
    }

    /**
     * @return 是否升级了
     */
    public static boolean checkPackageVersion() {
        boolean isUpdated = false;
        // -1 means no version was ever recorded, which is the first-install case. Any other stored
        // value that differs from 126 means the package changed since the last run: a stored 125
        // takes the update branch, records 125 as the old version and makes the method return
        // true.
        int currentVer = globalPrefs.getInt("key_cur_pkg_ver", -1);
        if (currentVer == -1) {
            //第一次安装
            onFirstInstall();
            SharedPreferences.Editor editor = globalPrefs.edit();
            // The first-install branch writes no old version, so isNewInstall stays true and the
            // method returns false.
            editor.putInt("key_cur_pkg_ver", 126);
            editor.putLong("key_install_time", System.currentTimeMillis());
            editor.apply();
        } else {
            if (126 != currentVer) {
                //从更旧的版本升级
                onPackageUpdated(currentVer);
                isUpdated = true;
                SharedPreferences.Editor editor = globalPrefs.edit();
                editor.putInt("key_cur_pkg_ver", 126);
                editor.putInt("key_old_pkg_ver", currentVer);
                editor.putLong("key_update_time", System.currentTimeMillis());
                editor.apply();
            }
        }

        return isUpdated;
    }

    public static boolean isNewInstall() {
        // Only the update branch of checkPackageVersion writes this key, so this stays true after
        // a first install and turns false after the first recorded version change.
        int oldPkgVer = globalPrefs.getInt("key_old_pkg_ver", -1);
        return oldPkgVer == -1;
    }

    private static void onFirstInstall() {
    }

    private static void onPackageUpdated(int oldVer) {
    }

    public static String getCurrentCity() {
        // Null until a city has been stored.
        return  globalPrefs.getString("w_cur_city", null);
    }

    public static void setCurrentCity(String city) {
        globalPrefs.edit().putString("w_cur_city", city).apply();
    }

    public static boolean isCityAutoPos() {
        // Defaults to true, so automatic positioning applies until it is set to false.
        return globalPrefs.getBoolean("w_city_auto_pos", true);
    }

    public static void setCityAutoPos(boolean need) {
        globalPrefs.edit().putBoolean("w_city_auto_pos", need).apply();
    }

    public static String getCurrentWeather() {
        return globalPrefs.getString("w_cur_weather", null);
    }

    public static void setCurrentWeather(String w) {
        globalPrefs.edit().putString("w_cur_weather", w).apply();
    }

    public static long getLastWeatherReqTime() {
        // 0 when no weather request time has been recorded.
        return globalPrefs.getLong("w_last_weather_req_time", 0);
    }

    public static void setLastWeatherReqTime(long value) {
        globalPrefs.edit().putLong("w_last_weather_req_time", value).apply();
    }

    public static boolean isImperialTempUnit() {
        // Keep the key spelling as it stands, because it must match the setter and any data
        // already stored under it.
        return getLazyPrefs().getBoolean("w_impieral_temp_unit", false);
    }

    public static void setImperialTempUnit(boolean isImperial) {
        getLazyPrefs().edit().putBoolean("w_impieral_temp_unit", isImperial).apply();
    }

    public static void setSevenDayForecast(String forecastData) {
        getLazyPrefs().edit().putString("w_7day_forecast", forecastData).apply();
    }

    public static String getSevenDayForecast() {
        // Returns an empty string, not null, when nothing has been stored.
        return getLazyPrefs().getString("w_7day_forecast", "");
    }

    public static boolean isLockerSwitchOn() {
        // Defaults to true, so the locker counts as on for a fresh install.
        return getLazyPrefs().getBoolean("l_locker_switch", true);
    }

    public static void setLockerSwitch(boolean isOn) {
        // The value is stored before the broadcast below, so receivers calling isLockerSwitchOn
        // already see the new state; apply updates the in-memory map at once.
        getLazyPrefs().edit().putBoolean("l_locker_switch", isOn).apply();
        // Turning the locker on disables the system keyguard through the shared lock held by
        // LockerApp, and turning it off re-enables it.
        if (isOn) {
            LockerApp.getKeyguardLock().disableKeyguard();
        } else {
            LockerApp.getKeyguardLock().reenableKeyguard();
        }

        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        // The intent carries no extras, so receivers must read the switch back from this class.
        final Intent intent = new Intent("ACTION_LOCKER_SWITCH_CHANGED");
        LocalBroadcastManager.getInstance(LockerApp.appContext).sendBroadcast(intent);
    }
    public static long getAdCloseTime() {
        return getLazyPrefs().getLong("ad_close_time", 0);
    }

    public static void setAdCloseTime(long time) {
        getLazyPrefs().edit().putLong("ad_close_time", time).apply();
    }
    public static long getAdShowFirstTimeOnDay() {
        return getLazyPrefs().getLong("ad_show_first_time_on_day", 0);
    }

    public static void setAdShowFirstTimeOnDay(long time) {
        getLazyPrefs().edit().putLong("ad_show_first_time_on_day", time).apply();
    }

    public static int getAdShowTimes() {
        return getLazyPrefs().getInt("ad_show_times", 0);
    }

    public static void setAdShowTimes(int value) {
        getLazyPrefs().edit().putInt("ad_show_times", value).apply();
    }

    public static int getAdShowIndexInternal() {
        return getLazyPrefs().getInt("ad_show_index_internal", 0);
    }

    public static void setAdShowIndexInternal(int index) {
        getLazyPrefs().edit().putInt("ad_show_index_internal", index).apply();
    }

    public static void setUserCheck(boolean check) {
        getLazyPrefs().edit().putBoolean("user_check", check).apply();
    }

    public static boolean isUserCheck() {
        // Defaults to true when never set.
        return getLazyPrefs().getBoolean("user_check", true);
    }

    public static long getLastStReportTime() {
        return globalPrefs.getLong("last_st_report_time", 0);
    }
    public static void setLastStReportTime(long time) {
        globalPrefs.edit().putLong("last_st_report_time", time).apply();
    }

    public static String getFbContent() {
        return getLazyPrefs().getString("fb_content", "");
    }

    public static String getFbContactMsg() {
        return getLazyPrefs().getString("fb_contact_msg", "");
    }

    public static void setFbContent(String fbContent) {
        getLazyPrefs().edit().putString("fb_content", fbContent).apply();
    }

    public static void setFbContactMsg(String fbContactMsg) {
        getLazyPrefs().edit().putString("fb_contact_msg", fbContactMsg).apply();
    }

    public static boolean isNotificationTakeOver() {
        // Notification take-over defaults to on.
        return getLazyPrefs().getBoolean("key_notification_take_over", true);
    }

    public static void setNotificationTakeOver(boolean takeOver) {
        getLazyPrefs().edit().putBoolean("key_notification_take_over", takeOver).apply();
    }

    public static void setNotificationGuideViewShowCount(int count) {
        getLazyPrefs().edit().putInt("key_notification_guide_view_show_count", count).apply();
    }

    public static int getNotificationGuideViewShowCount() {
        return getLazyPrefs().getInt("key_notification_guide_view_show_count", 0);
    }

    //上次BgBoost的时间
    public static long getLastBgBoostTime() {
        // 0 when markBgBoostTime has never run; that method stores the current wall-clock time in
        // milliseconds.
        return getLazyPrefs().getLong("key_last_bg_boost_time", 0);
    }

    public static void markBgBoostTime() {
        getLazyPrefs().edit().putLong("key_last_bg_boost_time", System.currentTimeMillis()).apply();
    }


    public static long getNotifGuideCardShowTime() {
        return getLazyPrefs().getLong("key_notif_guide_card_show_time", 0);
    }

    public static void setNotifGuideCardShowTime(long time) {
        getLazyPrefs().edit().putLong("key_notif_guide_card_show_time", time).apply();
    }

    public static void setCleanBackgroundEnabled(boolean enable) {
        // The flag is written first, then the card set is brought in line with it by adding or
        // removing the card of type 21 in CardManagerRegistry.
        getLazyPrefs().edit().putBoolean("key_is_clean_background", enable).apply();

        if (enable) {
            CardManagerRegistry.getInstance(LockerApp.appContext).addCardOfType(21);
        } else {
            CardManagerRegistry.getInstance(LockerApp.appContext).removeCardOfType(21);
        }
    }

    public static boolean isCleanBackgroundEnabled() {
        // Defaults to true. This read does not touch the card registry; only
        // setCleanBackgroundEnabled does that.
        return getLazyPrefs().getBoolean("key_is_clean_background", true);
    }

    public static void setCleanChargingEnabled(boolean enable) {
        getLazyPrefs().edit().putBoolean("key_is_clean_charging", enable).apply();
    }

    public static boolean isCleanChargingEnabled() {
        return getLazyPrefs().getBoolean("key_is_clean_charging", true);
    }

    public static void setLockSaveToGooglePlayClicked(boolean isclick) {
        getLazyPrefs().edit().putBoolean("key_lock_save_to_googleplay_has_click", isclick).apply();
    }

    public static boolean isLockSaveToGooglePlayClicked() {
        return getLazyPrefs().getBoolean("key_lock_save_to_googleplay_has_click", false);
    }

    public static void setQsGuideShownCount(int count) {
        getLazyPrefs().edit().putInt("qs_guide_shown_count", count).apply();
    }

    public static int getQsGuideShownCount() {
        return getLazyPrefs().getInt("qs_guide_shown_count", 0);
    }

    public static void setQsGuideLastShownTime(long time) {
        getLazyPrefs().edit().putLong("qs_guide_last_shown_time", time).apply();
    }

    public static long getQsGuideLastShownTime() {
        return getLazyPrefs().getLong("qs_guide_last_shown_time", 0L);
    }

    public static boolean isQsSwitchOn() {
        return getLazyPrefs().getBoolean("qs_switch", true);
    }

    public static void setQsSwitch(boolean isOn) {
        // Stored before the local broadcast so receivers read the new value; as with the locker
        // switch, the intent has no extras.
        getLazyPrefs().edit().putBoolean("qs_switch", isOn).apply();

        final Intent intent = new Intent("ACTION_QUICK_START_CONFIG_CHANGED");
        LocalBroadcastManager.getInstance(LockerApp.appContext).sendBroadcast(intent);
    }

    public static List<String> getQsAppPkgs() {
        // Null here means the list was never saved, while an empty string means an empty list was
        // saved.
        String pkgStr = getLazyPrefs().getString("qs_app_pkgs", null);
        List<String> result = null;
        // There are three outcomes: null when nothing was ever saved, an empty list for a saved
        // empty string, and otherwise the non-empty comma-separated entries.
        if (pkgStr != null) {
            result = new ArrayList<>();
            if (!TextUtils.isEmpty(pkgStr)) {
                // Stored strings end with a comma, such as "a,b,", and split drops the trailing
                // empty piece. The check below skips inner empty pieces, so "a,,b" gives [a, b].
                String[] pkgsArr = pkgStr.split(",");
                for (String pkg : pkgsArr) {
                    if (!TextUtils.isEmpty(pkg)) {
                        result.add(pkg);
                    }
                }
            }
        }

        return result;
    }

    public static void setQsAppPkgs(List<String> pkgs) {
        // pkgs must not be null because it is iterated directly. Each non-empty name is followed
        // by a comma, so [a, "", b] becomes "a,b,". An empty list stores "", which getQsAppPkgs
        // reads back as an empty list rather than null.
        String pkgsStr = "";
        for (String pkg : pkgs) {
            if (!TextUtils.isEmpty(pkg)) {
                pkgsStr += pkg + ",";
            }
        }
        getLazyPrefs().edit().putString("qs_app_pkgs", pkgsStr).apply();
    }

    public static boolean isQsSettingSeen() {
        return getLazyPrefs().getBoolean("qs_setting_seen", false);
    }

    public static void setQsSettingSeen(boolean seen) {
        getLazyPrefs().edit().putBoolean("qs_setting_seen", seen).apply();
    }
    public static void setSecurityKey(String value) {
        getLazyPrefs().edit().putString("key_security_key", value).apply();
    }

    public static String getSecurityKey() {

        // Null when no security key has been stored; hasSecuritySet reads a separate flag and does
        // not look at this value.
        return getLazyPrefs().getString("key_security_key", null);
    }

    public static void markSecurityHasSet() {
        getLazyPrefs().edit().putBoolean("key_security_has_set", true).apply();
    }
    public static boolean hasSecuritySet() {
        // In this class only markSecurityHasSet writes this key, and it writes only true.
        return getLazyPrefs().getBoolean("key_security_has_set", false);
    }

    public static void setSecurityType(int value) {
        getLazyPrefs().edit().putInt("key_security_type", value).apply();
    }

    public static int getSecurityType() {
        // 0 when no security type was stored.
        return getLazyPrefs().getInt("key_security_type", 0);
    }

    public static void setNotifiShowCount(int value) {
        getLazyPrefs().edit().putInt("key_notifi_show_count", value).apply();
    }

    public static int getNotifiShowCount() {
        return getLazyPrefs().getInt("key_notifi_show_count", 0);
    }

    public static void setFirstSetup(boolean isFirst) {
        getLazyPrefs().edit().putBoolean("key_is_first_setup", isFirst).apply();
    }
    public static boolean isFirstSetup() {
        // Defaults to true until setFirstSetup(false) is stored.
        return getLazyPrefs().getBoolean("key_is_first_setup", true);
    }

    public static void setLockPwdGuideCount(int value) {
        getLazyPrefs().edit().putInt("key_lock_pwd_guide_count", value).apply();
    }
    public static int getLockPwdGuideCount() {
        return getLazyPrefs().getInt("key_lock_pwd_guide_count", 0);
    }

    public static void setLockPwdGuideShowTime(long time) {
        getLazyPrefs().edit().putLong("key_lock_pwd_guide_show_time", time).apply();
    }

    public static long getLockPwdGuideShowTime() {
        // 0 when no show time was recorded.
        return getLazyPrefs().getLong("key_lock_pwd_guide_show_time", 0l);
    }

    public static void setSecSettingPageNewTip(boolean isNew) {
        getLazyPrefs().edit().putBoolean("sec_setting_page_new_tip", isNew).apply();
    }

    public static void setSecSettingPageQsNewTip(boolean isNew) {
        getLazyPrefs().edit().putBoolean("sec_setting_page_qs_new_tip", isNew).apply();
    }

    public static String getSecEmail() {
        // Null when no email was stored.
        return getLazyPrefs().getString("sec_email", null);
    }

    public static void setSecEmail(String val) {
        getLazyPrefs().edit().putString("sec_email", val).apply();
    }

    public static void setWallpaperFilePath(String value) {
        getLazyPrefs().edit().putString("key_wallpaper_file_path", value).apply();
    }

    public static String getWallpaperFilePath() {

        // Returns an empty string, not null, when unset.
        return getLazyPrefs().getString("key_wallpaper_file_path", "");
    }

    public static void setWallpaperOrigenPath(String value) {
        getLazyPrefs().edit().putString("key_wallpaper_file_origen_path", value).apply();
    }

    public static String getWallpaperOrigenPath() {
        return getLazyPrefs().getString("key_wallpaper_file_origen_path", "");
    }

    public static void setWallpaperOrigenPathForMine(String value) {
        getLazyPrefs().edit().putString("key_wallpaper_file_origen_path_for_mine", value).apply();
    }

    public static String getWallpaperOrigenPathForMine() {
        return getLazyPrefs().getString("key_wallpaper_file_origen_path_for_mine", "");
    }

    public static void appendWallpaperOrigenPathForDownload(String s) {
        // Prepends the new path to the stored list. Starting from nothing, appending x then y
        // stores "x," and then "y,x,", so the newest path comes first and the string keeps a
        // trailing comma.
        String value = s + "," +getWallpaperOrigenPathForDownload();
        getLazyPrefs().edit().putString("key_wallpaper_file_origen_path_for_download", value).apply();
    }

    public static void setWallpaperOrigenPathForDownload(String value) {
        getLazyPrefs().edit().putString("key_wallpaper_file_origen_path_for_download", value).apply();
    }

    public static String getWallpaperOrigenPathForDownload() {
        return getLazyPrefs().getString("key_wallpaper_file_origen_path_for_download", "");
    }


    public static boolean getFlag(String key){
        // Generic boolean flags in global_config, false until setFlag is called with the same key.
        return globalPrefs.getBoolean(key, false);
    }

    public static void setFlag(String key){
        // Only ever writes true; nothing in this class sets a flag back to false.
        globalPrefs.edit().putBoolean(key, true).apply();
    }
    public static long getWeatherAdShowFirstTimeOnDay() {
        return getLazyPrefs().getLong("weather_ad_show_first_time_on_day", 0);
    }

    public static void setWeatherAdShowFirstTimeOnDay(long time) {
        getLazyPrefs().edit().putLong("weather_ad_show_first_time_on_day", time).apply();
    }

    public static int getWeatherAdShowTimesOneDay() {
        return getLazyPrefs().getInt("weather_ad_show_times_one_day", 0);
    }

    public static void setWeatherAdShowTimesOneDay(int value) {
        getLazyPrefs().edit().putInt("weather_ad_show_times_one_day", value).apply();
    }


    public static void markCtrlPanelShown() {
        getLazyPrefs().edit().putBoolean("HAS_CTRL_PANEL_SHOWN", true).apply();
    }

    public static boolean isCtrlPanelShown() {
        // False until markCtrlPanelShown has run.
        return getLazyPrefs().getBoolean("HAS_CTRL_PANEL_SHOWN", false);
    }
    public static void clearCheckPageShown() {
        // This is the only writer of this key in this class, and it writes false.
        globalPrefs.edit().putBoolean("key_has_show_check_page", false).apply();
    }

    public static boolean hasShownCheckPage() {
        // Defaults to true, so this reads as shown until clearCheckPageShown has run.
        return globalPrefs.getBoolean("key_has_show_check_page", true);
    }

    public static void onNonOrganicUser() {
        // OuterAdsManager is disabled before the flag is stored. The flag lives in global_config
        // and is only ever set to false here.
        OuterAdsManager.getInstance().setEnabled(false);
        globalPrefs.edit().putBoolean("key_is_organic_user", false).apply();
    }

    public static boolean isOrganicUser() {
        // Stays true until onNonOrganicUser has run.
        return globalPrefs.getBoolean("key_is_organic_user", true);
    }

    public static void setReferrer(String referrer) {
        getLazyPrefs().edit().putString("key_referrer", referrer).apply();
    }

    public static String getReferrer() {
        return getLazyPrefs().getString("key_referrer", null);
    }

    public static void setReportDeepLinkCount(int count) {
        globalPrefs.edit().putInt("key_report_deep_link_count", count).apply();
    }

    public static int getReportDeepLinkCount() {
        // 0 when no count was stored.
        return globalPrefs.getInt("key_report_deep_link_count", 0);
    }

    public static void setDeepLinkString(String str) {
        globalPrefs.edit().putString("key_deep_link_string", str).apply();
    }

    public static String getDeepLinkString() {
        // Returns an empty string, not null, when unset.
        return globalPrefs.getString("key_deep_link_string", "");
    }

    public static void markDeepLinkTime() {
        // Stores the current wall-clock time and overwrites any earlier mark.
        globalPrefs.edit().putLong("key_deep_link_time", System.currentTimeMillis()).apply();
    }

    public static long getDeepLinkTime() {
        return globalPrefs.getLong("key_deep_link_time", 0);
    }

    public static void markJudDone() {
        getLazyPrefs().edit().putBoolean("has_jud", true).apply();
    }

    public static String getStag() {
        // Null when no stag value was stored.
        return getLazyPrefs().getString("stag", null);
    }

    public static void setStag(String stag) {
        getLazyPrefs().edit().putString("stag", stag).apply();
    }

    public static void setFrontLpNotifyLastShow(long time) {
        getLazyPrefs().edit().putLong("key_front_lp_notify_last_show", time).apply();
    }

    public static long getFrontLpNotifyLastShow() {
        return getLazyPrefs().getLong("key_front_lp_notify_last_show", 0);
    }

    public static long getNotifyAdShowTime() {
        return getLazyPrefs().getLong("notify_ad_show_time", 0);
    }

    public static void markNotifyAdShowTime() {
        // Each call overwrites the stored time with the current one in milliseconds.
        getLazyPrefs().edit().putLong("notify_ad_show_time", System.currentTimeMillis()).apply();
    }

    public static long getNotifyAdBegin() {
        return getLazyPrefs().getLong("notify_ad_begin", 0);
    }

    public static void markNotifyAdBegin() {
        // Each call overwrites the stored begin time with the current one.
        getLazyPrefs().edit().putLong("notify_ad_begin", System.currentTimeMillis()).apply();
    }

    public static int getNotifyAdShowCount() {
        return getLazyPrefs().getInt("notify_ad_show_count", 0);
    }

    public static void setNotifyAdShowCount(int count) {
        getLazyPrefs().edit().putInt("notify_ad_show_count", count).apply();
    }


    public static long getFirstStartTime() {
        // 0 when markFirstStartTime has never run.
        return globalPrefs.getLong("first_start_time", 0);
    }

    public static void markFirstStartTime() {
        // Overwrites any earlier value without checking whether one is already stored.
        globalPrefs.edit().putLong("first_start_time", System.currentTimeMillis()).apply();
    }




    public static long getLocker24Time() {
        return globalPrefs.getLong("KEY_LOCKER_24_TIME", 0);
    }

    public static void markLocker24Time() {
        // Overwrites the stored time on every call.
        globalPrefs.edit().putLong("KEY_LOCKER_24_TIME", System.currentTimeMillis()).apply();
    }

    public static int getLocker24ShowTime() {
        return globalPrefs.getInt("KEY_LOCKER_24_SHOW_TIME", 0);
    }

    public static void incrementLocker24ShowTime() {
        // Reads the stored count, adds one and stores it, so 3 becomes 4. A missing key counts as
        // 0, so the first call stores 1.
        int time = getLocker24ShowTime();
        time++;
        globalPrefs.edit().putInt("KEY_LOCKER_24_SHOW_TIME", time).apply();
    }

    public static int getLocker24ScreenOnTime() {
        return globalPrefs.getInt("KEY_LOCKER_24_SCREEN_ON_TIME", 0);
    }

    public static void incrementLocker24ScreenOnTime() {
        // Same read, add one and store pattern as incrementLocker24ShowTime, applied to the
        // screen-on count.
        int time = getLocker24ScreenOnTime();
        time++;
        globalPrefs.edit().putInt("KEY_LOCKER_24_SCREEN_ON_TIME", time).apply();
    }

    public static boolean hasLocker24Reported() {
        // False until markLocker24Reported has run.
        return globalPrefs.getBoolean("KEY_LOCKER_24_HAS_REPORTED", false);
    }

    public static void markLocker24Reported() {
        globalPrefs.edit().putBoolean("KEY_LOCKER_24_HAS_REPORTED", true).apply();
    }

    public static String getWallpaperCarousel() {
        // Null when no carousel value was stored.
        return getLazyPrefs().getString("wallpapercarousel", null);
    }

    public static void setWallpaperCarousel(String carousel) {
        getLazyPrefs().edit().putString("wallpapercarousel", carousel).apply();
    }

    public static boolean isSystemLockInnerDialogShown() {
        return globalPrefs.getBoolean("KEY_SYSTEM_LOCK_INNER_DIALOG_SHOW", false);
    }

    public static void markSystemLockInnerDialogShown() {
        globalPrefs.edit().putBoolean("KEY_SYSTEM_LOCK_INNER_DIALOG_SHOW", true).apply();
    }

    /**
     * 系统锁屏对话框显示的时间
     */
    public static long getSystemLockInnerDialogShowTime() {
        return globalPrefs.getLong("KEY_SYSTEM_LOCK_INNER_DIALOG_SHOW_TIME", 0);
    }

    public static void markSystemLockInnerDialogShowTime() {
        // Stores the current wall-clock time on each call.
        globalPrefs.edit().putLong("KEY_SYSTEM_LOCK_INNER_DIALOG_SHOW_TIME", System.currentTimeMillis()).apply();
    }

    public static boolean isWallpaperInnerDialogShown() {
        return globalPrefs.getBoolean("KEY_WALLPAPER_INNER_DIALOG_SHOW", false);
    }

    public static void markWallpaperInnerDialogShown() {
        globalPrefs.edit().putBoolean("KEY_WALLPAPER_INNER_DIALOG_SHOW", true).apply();
    }

    public static boolean isInnerDialogShowCompleted() {
        // False until markInnerDialogShowCompleted has run.
        return globalPrefs.getBoolean("KEY_INNER_DIALOG_SHOW_COMPLETED", false);
    }

    public static void markInnerDialogShowCompleted() {
        globalPrefs.edit().putBoolean("KEY_INNER_DIALOG_SHOW_COMPLETED", true).apply();
    }

    public static long getSecurityGuideDialogShowTime() {
        // 0 when the security guide dialog time was never marked.
        return globalPrefs.getLong("KEY_SECURITY_GUIDE_DIALOG_SHOW_TIME", 0);
    }

    public static void markSecurityGuideDialogShowTime() {
        globalPrefs.edit().putLong("KEY_SECURITY_GUIDE_DIALOG_SHOW_TIME", System.currentTimeMillis()).apply();
    }

    public static int getSecurityGuideDialogShowCount() {
        return globalPrefs.getInt("KEY_SECURITY_GUIDE_DIALOG_SHOW_COUNT", 0);
    }

    public static void setSecurityGuideDialogShowCount(int count) {
        globalPrefs.edit().putInt("KEY_SECURITY_GUIDE_DIALOG_SHOW_COUNT", count).apply();
    }

    public static long getBatteryCardShowTime() {
        // 0 when the battery card time was never marked.
        return globalPrefs.getLong("KEY_BATTERY_CARD_SHOW_TIME", 0);
    }

    public static void markBatteryCardShowTime() {
        globalPrefs.edit().putLong("KEY_BATTERY_CARD_SHOW_TIME", System.currentTimeMillis()).apply();
    }

    public static int getBatteryCardShowCount() {
        return globalPrefs.getInt("KEY_BATTERY_CARD_SHOW_COUNT", 0);
    }

    public static void setBatteryCardShowCount(int count) {
        globalPrefs.edit().putInt("KEY_BATTERY_CARD_SHOW_COUNT", count).apply();
    }

    public static boolean isWallpaperCarouselOn(){
        // The carousel defaults to on, while the two wallpaper flags below default to false.
        return globalPrefs.getBoolean("KEY_WALLPAPER_CAROUSEL_SWITCH", true);
    }

    public static void setWallpaperCarouselOn(boolean carousel){
        globalPrefs.edit().putBoolean("KEY_WALLPAPER_CAROUSEL_SWITCH", carousel).apply();
    }

    public static boolean isWallpaperHandset() {
        return globalPrefs.getBoolean("KEY_WALLPAPER_IS_HANDSET", false);
    }
    public static void setWallpaperHandset(boolean isHandset ){
        globalPrefs.edit().putBoolean("KEY_WALLPAPER_IS_HANDSET", isHandset).apply();
    }

    public static boolean isWallpaperShown() {
        return globalPrefs.getBoolean("KEY_WALLPAPER_IS_SHOW", false);
    }
    public static void setWallpaperShown( boolean isShown ){
        globalPrefs.edit().putBoolean("KEY_WALLPAPER_IS_SHOW", isShown).apply();
    }


}
