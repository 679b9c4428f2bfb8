package com.syvabex.lockscreen.ad;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.syvabex.lockscreen.StatsReporter;

/**
 * Loads the weather-page native ad within WeatherAdLoader's limits and hands it to its page.
 */
public class NativeAdHelper {

    public interface NativeAdCallback {
        boolean isAdEnabled();

        int bindNativeAd(DuNativeAd ad);
    }

    public static NativeAdLoader create(DuNativeAd ad, NativeAdCallback callback) {
        return new NativeAdLoader(ad, callback);
    }

    /**
     * @param position where the ad was seen (10: below the visible content)
     */
    public static void reportExposure(int position) {
        // Example: position 10 reports the event "wadex10".
        StatsReporter.reportEventNumber("wadex", "wadex" + position, 1);
    }

    public static class NativeAdLoader {
        private final DuNativeAd ad;
        private final NativeAdCallback callback;

        NativeAdLoader(DuNativeAd ad, NativeAdCallback callback) {
            this.ad = ad;
            this.callback = callback;
        }

        /**
         * Without an ad, or outside the limits, the page keeps its no-ad content.
         */
        public void load() {
            // Checked before loading, so no request is made outside the limits.
            if (!callback.isAdEnabled() || !WeatherAdLoader.isAllowed()) {
                return;
            }
            // The listener is set before load() so the result has somewhere to go.
            ad.setMobulaAdListener(new DuAdListener() {
                @Override
                public void onAdLoaded(DuNativeAd loaded) {
                    // Re-checked on arrival, since the ad may have been turned off while it
                    // loaded.
                    if (callback.isAdEnabled()) {
                        callback.bindNativeAd(loaded);
                        WeatherAdLoader.onShown();
                    }
                }

                @Override
                public void onClick(DuNativeAd clicked) {
                }

                // Errors are dropped, and the page keeps its no-ad content.
                @Override
                public void onError(DuNativeAd failed, AdError error) {
                }
            });
            ad.load();
        }

        public DuNativeAd getAd() {
            return ad;
        }
    }
}
