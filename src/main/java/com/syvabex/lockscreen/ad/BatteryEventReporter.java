package com.syvabex.lockscreen.ad;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.syvabex.lockscreen.DataCallbackManager;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.ad.toolbox.LockScreenView;
import com.syvabex.lockscreen.ui.CardListView;
import com.syvabex.lockscreen.util.NetworkUtils;

/**
 * Reports battery and notification events, and runs the lock-screen ad: preloads it on screen-off
 * and adds it as a card on show, within the ad config's limits.
 */
public class BatteryEventReporter {
    /**
     * 86,400,000 ms. The daily limit counts a rolling 24 hours from the first show, not a calendar
     * day.
     */
    private static final long DAY = 24 * 3600000L;

    public interface AdShownListener {
        /**
         * Adds the ad card; returns the number of other cards.
         */
        int addAdCard(LockScreenView adView);

        boolean isLockShowing();
    }

    /**
     * @param code 0 battery full, 1 unplugged, 2 plugged, 3 notification while charging, 4
     *             notification while not charging
     */
    public static void report(int code) {
        // The event name carries the code, e.g. code 3 reports "lsbe3".
        StatsReporter.reportEventNumber("lsbe", "lsbe" + code, 1);
    }

    public static void preload(DuNativeAd ad) {
        if (isAllowed()) {
            ad.fill();
        }
    }

    public static AdController createController(DuNativeAd ad, AdShownListener listener) {
        return new AdController(ad, listener);
    }

    /**
     * New-user and close protection, the network switch (1 = Wi-Fi only) and the daily show limit.
     */
    private static boolean isAllowed() {
        long now = System.currentTimeMillis();
        if (now - LockerPrefs.getInstallTime() < DataCallbackManager.getNewUserProtectMillis()
                || now - LockerPrefs.getAdCloseTime() < DataCallbackManager.getCloseProtectMillis()
                || !NetworkUtils.isNetworkAvailable(LockerApp.appContext)
                || (DataCallbackManager.getNetSwitch() == 1 && !NetworkUtils.isWifiConnected(LockerApp.appContext))) {
            return false;
        }
        // A window older than a day only zeroes the count here; onAdShown starts the new window at
        // the next show.
        if (now - LockerPrefs.getAdShowFirstTimeOnDay() > DAY) {
            LockerPrefs.setAdShowTimes(0);
        }
        return LockerPrefs.getAdShowTimes() < DataCallbackManager.getShowTimesMax();
    }

    public static class AdController implements CardListView.AdShownListener {
        private final DuNativeAd ad;
        private final AdShownListener listener;
        private boolean adShown;

        AdController(DuNativeAd ad, AdShownListener listener) {
            this.ad = ad;
            this.listener = listener;
        }

        /**
         * After an ad has shown, the next (show_internal_times - 1) lock shows go without one.
         */
        public void onLockShown() {
            // Nothing is shown unless the lock is on screen and the limits allow it.
            if (!listener.isLockShowing() || !isAllowed()) {
                return;
            }
            int index = LockerPrefs.getAdShowIndexInternal();
            // Example with show_internal_times 3: after a show the index is 1. The next two lock
            // shows raise it to 2 and then 3, and the third lock show may show an ad again. Index
            // 0 skips this wait.
            if (index > 0 && index < DataCallbackManager.getShowInternalTimes()) {
                LockerPrefs.setAdShowIndexInternal(index + 1);
                return;
            }
            // Without a cached ad the index stays as it is, so the next lock show tries again.
            NativeAd data = ad.getCacheAd();
            if (data != null) {
                LockScreenView view = new LockScreenView(LockerApp.appContext, data);
                view.show();
                listener.addAdCard(view);
            }
        }

        /**
         * Ends the shown session; an ad used up is replaced by a new fill.
         */
        public void onLockHidden(boolean charging) {
            // A new fill is requested only when this session used the cached ad.
            if (adShown) {
                preload(ad);
            }
            adShown = false;
        }

        public boolean isAdShown() {
            return adShown;
        }

        /**
         * Counts the show against the daily limit and restarts the interval count.
         */
        @Override
        public void onAdShown(LockScreenView adView) {
            // Counts once per lock session; onLockHidden clears the flag.
            if (adShown) {
                return;
            }
            adShown = true;
            long now = System.currentTimeMillis();
            if (now - LockerPrefs.getAdShowFirstTimeOnDay() > DAY) {
                LockerPrefs.setAdShowFirstTimeOnDay(now);
                LockerPrefs.setAdShowTimes(1);
            } else {
                LockerPrefs.setAdShowTimes(LockerPrefs.getAdShowTimes() + 1);
            }
            // 1 starts the interval wait checked in onLockShown.
            LockerPrefs.setAdShowIndexInternal(1);
        }
    }
}
