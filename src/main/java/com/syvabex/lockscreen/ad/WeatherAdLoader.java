package com.syvabex.lockscreen.ad;

import com.duapps.ad.DuNativeAd;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.WeatherAdConfigStore;
import com.syvabex.lockscreen.util.NetworkUtils;

/**
 * Limits of the weather-page ad (new-user protection, shows per day) and its preload.
 */
public class WeatherAdLoader {
    private static final long DAY = 24 * 3600000L;

    public static void preload(DuNativeAd ad) {
        // Preload also needs a network; isAllowed does not check one.
        if (isAllowed() && NetworkUtils.isNetworkAvailable(LockerApp.appContext)) {
            ad.fill();
        }
    }

    static boolean isAllowed() {
        long now = System.currentTimeMillis();
        if (now - LockerPrefs.getInstallTime() < WeatherAdConfigStore.getNewUserProtectedMillis()) {
            return false;
        }
        // After more than a day (86,400,000 ms) since the window began, the count restarts at 0.
        // The window itself moves only in onShown.
        if (now - LockerPrefs.getWeatherAdShowFirstTimeOnDay() > DAY) {
            LockerPrefs.setWeatherAdShowTimesOneDay(0);
        }
        return LockerPrefs.getWeatherAdShowTimesOneDay() < WeatherAdConfigStore.getShowTimesMax();
    }

    /**
     * Starts a new day's count; WeatherMorePage.bindNativeAd counts each show.
     */
    static void onShown() {
        long now = System.currentTimeMillis();
        // Starts a new window with a count of 1 only when the old one has run out.
        if (now - LockerPrefs.getWeatherAdShowFirstTimeOnDay() > DAY) {
            LockerPrefs.setWeatherAdShowFirstTimeOnDay(now);
            LockerPrefs.setWeatherAdShowTimesOneDay(1);
        }
    }
}
