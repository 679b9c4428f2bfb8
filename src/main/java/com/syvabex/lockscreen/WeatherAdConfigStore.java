/*
 * Keeps two weather ad limits, a new-user protection period in hours and a maximum show count, in
 * the weather_ad_data_callback preferences file. The values arrive as JSON for
 * AppConfig.PLACEMENT_ID_E from NotifyDataManager, either pulled once by loadWeatherAdConfig or
 * pushed to the callback installed by registerWeatherAdCallback. Both paths go through
 * saveWeatherAdConfig, and the getters fall back to defaults until a valid config has been stored.
 */
package com.syvabex.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldato.library.notify.NotifyDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAdConfigStore {
    private static SharedPreferences callbackPrefs;

    private static SharedPreferences getCallbackPrefs() {
        if (callbackPrefs == null) {
            callbackPrefs = LockerApp.appContext.getSharedPreferences("weather_ad_data_callback", Context.MODE_PRIVATE);
        }
        return callbackPrefs;
    }

    public static void registerWeatherAdCallback() {
        NotifyDataManager.registerCallback(AppConfig.PLACEMENT_ID_E, new NotifyDataManager.DataCallback() {
            @Override
            public void onDataChanged(String id, String value) {
                saveWeatherAdConfig(value);
            }
        });
    }

    public static void loadWeatherAdConfig() {
        String value = NotifyDataManager.getData(AppConfig.PLACEMENT_ID_E);
        saveWeatherAdConfig(value);
    }

    private static void saveWeatherAdConfig(String value) {
        // Null or empty input leaves the stored values unchanged.
        if (!TextUtils.isEmpty(value)) {

            try {
                final JSONObject jsonObj = new JSONObject(value);
                // A missing or non-integer field throws JSONException, which the catch swallows,
                // so {"protect_new":6} alone writes neither value.
                int protectNew = jsonObj.getInt("protect_new");
                int showTimesMax = jsonObj.getInt("show_times_max");

                // Both values are written together, and only when neither is negative; a negative
                // value in either field keeps both earlier values.
                if (protectNew >= 0 && showTimesMax >= 0) {
                    SharedPreferences.Editor editor = getCallbackPrefs().edit();
                    editor.putInt("ad_new_user_protected", protectNew);
                    editor.putInt("ad_show_times_max", showTimesMax);
                    editor.apply();
                }

            } catch (JSONException e) {
                // 配置格式不正确时忽略
            }
        }
    }

    /**
     * 新用户保护时长（配置以小时为单位）
     */
    public static long getNewUserProtectedMillis() {
        int value = getCallbackPrefs().getInt("ad_new_user_protected", 12);
        // Converts hours to milliseconds in long arithmetic, so the default 12 gives 43,200,000.
        // The L suffix keeps large values from overflowing int: 1000 hours gives 3,600,000,000.
        return value * 3600000L;
    }

    /**
     * 广告最多展示的次数
     */
    public static int getShowTimesMax() {
        // 0 until a valid config has been saved.
        return getCallbackPrefs().getInt("ad_show_times_max", 0);
    }
}
