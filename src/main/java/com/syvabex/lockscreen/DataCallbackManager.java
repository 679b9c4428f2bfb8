/*
 * Keeps three remote configuration blocks (ad limits, front settings and notification ad settings)
 * in one private preferences file. Typed getters serve them and fall back to built-in defaults.
 * registerCallbacks attaches DataPipe listeners so later pushes rewrite the stored values, and
 * loadCachedConfigs replays what DataPipe already holds for the same keys, so calling both at
 * startup covers current and future data. Each apply method parses the JSON before committing with
 * a single apply(), so a parse error writes nothing, and the getters read only the preferences.
 */
package com.syvabex.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.daldato.library.notify.DataPipe;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCallbackManager {
    /**
     * Opened lazily by getPrefs and then reused; every read and write in this class goes through
     * it.
     */
    private static SharedPreferences prefs;

    /**
     * Kept as a field for registerFrontListener; it reacts only to the FRONT_LP_CONFIG placement
     * and ignores null or other ids.
     */
    static DataPipe.Listener frontConfigCallback = new DataPipe.Listener() {
        @Override
        public void onDataChanged(String placementId, String data) {
            if (placementId == null)
                return;
            if (AppConfig.FRONT_LP_CONFIG.equals(placementId)) {
                applyFrontConfig(data);
            }
        }
    };

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            // LockerApp.appContext must already be set when the first getter or apply method runs,
            // since the file is opened from it.
            prefs = LockerApp.appContext.getSharedPreferences("data_callback", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void registerCallbacks() {
        DataPipe.registerListener(AppConfig.AD_CONFIG, new DataPipe.Listener() {
            @Override
            public void onDataChanged(String placementId, String data) {
                applyAdConfig(data);
            }
        });
        registerFrontListener();

        // notifyConfigCallback is declared further down, but as a static field it is initialized
        // when the class loads, before this method can run.
        DataPipe.registerListener(AppConfig.NOTIFY_AD_CONFIG, notifyConfigCallback);
    }

    /**
     * Replays the data DataPipe currently holds for the same three keys registerCallbacks listens
     * on, so stored values are current before any change fires; empty or null data is skipped
     * inside each apply method.
     */
    public static void loadCachedConfigs() {
        applyAdConfig(DataPipe.getData(AppConfig.AD_CONFIG));
        loadFrontConfig();
        applyNotifyConfig(DataPipe.getData(AppConfig.NOTIFY_AD_CONFIG));

    }

    private static void applyAdConfig(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // getInt throws when a field is missing or not numeric, so all five fields must be
                // present or nothing is written.
                int newProtect = jsonObject.getInt("protect_new");
                int closeProtect = jsonObject.getInt("protect_close");
                int netSwitch = jsonObject.getInt("net_switch");
                int showMax = jsonObject.getInt("show_times_max");
                int showInternalTimes = jsonObject.getInt("show_internal_times");

                // net_switch is stored without a range check, while a negative value in any of the
                // other four discards the whole batch; e.g. protect_close of -1 keeps every old ad
                // value.
                if (newProtect >= 0 && closeProtect >= 0 && showMax >= 0 && showInternalTimes >= 0) {
                    SharedPreferences.Editor editor = getPrefs().edit();
                    editor.putInt("ad_new_user_protected", newProtect);
                    editor.putInt("ad_close_protected", closeProtect);
                    editor.putInt("ad_net_switch", netSwitch);
                    editor.putInt("ad_show_times_max", showMax);
                    editor.putInt("ad_show_internal_times", showInternalTimes);
                    editor.apply();
                }
            } catch (JSONException e) {
            }
        }
    }

    public static long getNewUserProtectMillis() {
        // The stored value counts hours and is widened to long by the multiplication, so the
        // default 72 gives 72 × 3,600,000 = 259,200,000 ms.
        return getPrefs().getInt("ad_new_user_protected", 72) * DateUtils.HOUR_IN_MILLIS;
    }

    public static long getCloseProtectMillis() {
        // The default of 6 hours gives 21,600,000 ms.
        return getPrefs().getInt("ad_close_protected", 6) * DateUtils.HOUR_IN_MILLIS;
    }

    public static int getNetSwitch() {
        // Can be negative, since applyAdConfig does not range-check net_switch.
        return getPrefs().getInt("ad_net_switch", 0);

    }

    public static int getShowTimesMax() {
        return getPrefs().getInt("ad_show_times_max", 0);
    }

    public static int getShowInternalTimes() {
        // Falls back to 999, unlike getShowTimesMax's 0, until a valid ad config has been stored.
        return getPrefs().getInt("ad_show_internal_times", 999);
    }


    private static void registerFrontListener() {
        DataPipe.registerListener(AppConfig.FRONT_LP_CONFIG, frontConfigCallback);
    }

    private static void applyFrontConfig(String data) {
        if (!TextUtils.isEmpty(data)) {
            SharedPreferences.Editor editor = getPrefs().edit();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Unlike the int fields, a missing front_switch writes false, so any front config
                // that omits it turns the switch off.
                editor.putBoolean("front_switch", jsonObject.optBoolean("front_switch", false));
                putOptionalInt(jsonObject, "front_interval", editor);
                putOptionalInt(jsonObject, "front_threshold", editor);

                // Only the JSONObject constructor above can throw, as the opt methods do not; on
                // failure apply is never reached and nothing is written.
                editor.apply();
            } catch (JSONException e) {
                Logger.logException("IDataCbMgr", e);
            }
        }
    }

    private static void loadFrontConfig() {

        String frontLpConfig = DataPipe.getData(AppConfig.FRONT_LP_CONFIG);
        Logger.logFormatted("IDataCbMgr", "getDataPipe FRONT_LP_CONFIG == %s ", frontLpConfig);
        applyFrontConfig(frontLpConfig);
    }

    public static boolean isFrontSwitch() {
        return getPrefs().getBoolean("front_switch", false);
    }

    public static int getFrontInterval() {
        return getPrefs().getInt("front_interval", 12);
    }

    public static int getFrontThreshold() {
        return getPrefs().getInt("front_threshold", 70);
    }

    private static void putOptionalInt(JSONObject jo, String field, SharedPreferences.Editor editor) {
        // A missing field and a negative value both end up negative here and leave the stored
        // value untouched, while 0 is written; e.g. {"front_interval": 0} stores 0 and
        // {"front_interval": -3} keeps the old value. The preference key is the JSON field name
        // itself.
        int value = jo.optInt(field, -1);
        if (value >= 0) {
            editor.putInt(field, value);
        }
    }

    // ========================= Notify ad config ==================================

    private static DataPipe.Listener notifyConfigCallback = new DataPipe.Listener() {
        // Like the ad listener, this one ignores placementId and applies any data it receives.
        @Override
        public void onDataChanged(String placementId, String data) {
            applyNotifyConfig(data);
        }
    };


    private static void applyNotifyConfig(String data) {
        if (!TextUtils.isEmpty(data)) {
            SharedPreferences.Editor editor = getPrefs().edit();
            try {
                // Each field below falls back to the value already stored, read through its
                // getter, so a field absent from the JSON is rewritten unchanged instead of being
                // reset; this differs from front_switch in applyFrontConfig.
                JSONObject jsonObject = new JSONObject(data);
                // switch
                editor.putBoolean("notify_ad_switch", jsonObject.optBoolean("switch", isNotifyAdSwitch(false)));
                // org_switch
                editor.putBoolean("notify_ad_org_switch", jsonObject.optBoolean("org_switch", isNotifyAdSwitch(true)));
                //big_ad_switch
                editor.putBoolean("notify_big_ad_switch", jsonObject.optBoolean("big_ad_switch", isNotifyBigAdSwitch()));
                // show_limit
                int showNotifyLimit = jsonObject.optInt("show_limit", getNotifyShowLimit(false));
                // Negative values are skipped and the previous one stays; e.g. a stored show limit
                // of 4 with {"show_limit": -1} remains 4. The other five ints follow the same
                // rule.
                if (showNotifyLimit >= 0) {
                    editor.putInt("notify_ad_show_limit", showNotifyLimit);
                }
                // org_show_limit
                int orgShowLimit = jsonObject.optInt("org_show_limit", getNotifyShowLimit(true));
                if (orgShowLimit >= 0) {
                    editor.putInt("notify_ad_org_show_limit", orgShowLimit);
                }
                // protect_time
                int protectTime = jsonObject.optInt("protect_time", getNotifyProtectTime(false));
                if (protectTime >= 0) {
                    editor.putInt("notify_ad_pro_time", protectTime);
                }
                // org_protect_time
                int orgProtectTime = jsonObject.optInt("org_protect_time", getNotifyProtectTime(true));
                if (orgProtectTime >= 0) {
                    editor.putInt("notify_ad_org_pro_time", orgProtectTime);
                }
                // interval_time
                int intervalTime = jsonObject.optInt("interval_time", getNotifyIntervalTime(false));
                if (intervalTime >= 0) {
                    editor.putInt("notify_ad_interval_time", intervalTime);
                }
                // org_interval_time
                int orgIntervalTime = jsonObject.optInt("org_interval_time", getNotifyIntervalTime(true));
                if (orgIntervalTime >= 0) {
                    editor.putInt("notify_ad_org_interval_time", orgIntervalTime);
                }

                editor.apply();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 是否显示notify ad.
     *
     * @param isOrganic true 为自然用户，否则false
     */
    public static boolean isNotifyAdSwitch(boolean isOrganic) {
        // Organic and non-organic users read separate keys with opposite defaults: off for
        // organic, on otherwise.
        return isOrganic ? getPrefs().getBoolean("notify_ad_org_switch", false)
                : getPrefs().getBoolean("notify_ad_switch", true);
    }

    public static boolean isNotifyBigAdSwitch() {
        return getPrefs().getBoolean("notify_big_ad_switch", false);
    }

    /**
     * 展示保护时长
     *
     * @param isOrganic true 为自然用户，否则false
     */
    public static int getNotifyProtectTime(boolean isOrganic) {
        // Defaults are 24 for organic and 2 otherwise; the stored number is returned without any
        // unit conversion.
        return isOrganic ? getPrefs().getInt("notify_ad_org_pro_time", 24)
                : getPrefs().getInt("notify_ad_pro_time", 2);
    }

    /**
     * 展示次数限制.
     *
     * @param isOrganic true 为自然用户，否则false。
     */
    public static int getNotifyShowLimit(boolean isOrganic) {
        return isOrganic ? getPrefs().getInt("notify_ad_org_show_limit", 0)
                : getPrefs().getInt("notify_ad_show_limit", 4);
    }

    public static int getNotifyIntervalTime(boolean isOrganic) {
        // Both branches default to 6 but read separate keys, so config can set them apart.
        return isOrganic ? getPrefs().getInt("notify_ad_org_interval_time", 6)
                : getPrefs().getInt("notify_ad_interval_time", 6);
    }
}
