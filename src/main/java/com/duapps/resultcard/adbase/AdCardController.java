package com.duapps.resultcard.adbase;

import android.content.Context;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * The ad of one result-card slot: its cache count, refills, and the card built from the cache.
 */
public class AdCardController {
    private final Context context;
    private final DuNativeAd nativeAd;

    public AdCardController(Context context, int sid) {
        this.context = context;
        // One cache per sid. Result pages pass an entrance's card id as the sid.
        nativeAd = new DuNativeAd(context, sid);
    }

    /**
     * CardSource lists the ad card only when this is above 0.
     */
    public int getAdCount() {
        return nativeAd.getTotal();
    }

    public void refresh() {
        nativeAd.fill();
    }

    /**
     * Null when nothing is cached.
     */
    public BaseCardView getCardView() {
        NativeAd ad = nativeAd.getCacheAd();
        // The cache can be empty even after a positive count check, so callers must handle null.
        return ad == null ? null : new BaseCardView(context, ad);
    }
}
