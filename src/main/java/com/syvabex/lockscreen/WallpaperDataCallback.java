/*
 * Mirrors two wallpaper switches from DataPipe into a private preferences file: registerCallback
 * stores each pushed update and loadWallpaperConfig replays the cached one. The two getters read
 * the stored switches, with false as the default.
 */
package com.syvabex.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldato.library.notify.DataPipe;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperDataCallback {
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = LockerApp.appContext.getSharedPreferences("wallpaper_data_callback", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void registerCallback() {
        DataPipe.registerListener(AppConfig.WALLPAPER_CONFIG, new DataPipe.Listener() {
            @Override
            public void onDataChanged(String placementId, String data) {
                applyWallpaperConfig(data);
            }
        });
    }

    public static void loadWallpaperConfig() {
        applyWallpaperConfig(DataPipe.getData(AppConfig.WALLPAPER_CONFIG));
    }

    private static void applyWallpaperConfig(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                // getBoolean requires both fields, so a missing carousel field aborts before
                // anything is reported or written.
                boolean carouselSwitch = json.getBoolean("wallpaper_carousel_switch");
                if (carouselSwitch) {
                    // Reported on every apply where the switch is on, so both the startup replay
                    // and each update count.
                    StatsReporter.reportEventNumber("kwcc", "wcop", 1);
                }
                // If this field is missing, the carousel event has already been sent but neither
                // switch is stored.
                boolean desktopSetSwitch = json.getBoolean("wallpaper_desktop_set_switch");
                SharedPreferences.Editor editor = getPrefs().edit();
                editor.putBoolean("wallpaper_carousel_switch", carouselSwitch);
                editor.putBoolean("wallpaper_desktop_set_switch", desktopSetSwitch);
                editor.apply();
            } catch (JSONException e) {
            }
        }
    }

    public static Boolean isCarouselSwitch() {
        // The boxed result is never null, since getBoolean returns a primitive with a default.
        return getPrefs().getBoolean("wallpaper_carousel_switch", false);
    }

    public static Boolean isDesktopSetSwitch() {
        return getPrefs().getBoolean("wallpaper_desktop_set_switch", false);
    }

}
