package com.syvabex.lockscreen.landingpage.front;

import android.content.Context;

import com.duapps.ad.entity.strategy.NativeAd;
import com.syvabex.lockscreen.ad.view.NativeAdCardView;

/**
 * The ad card of the front landing page, for the slot it was loaded in.
 */
public class FrontAd extends NativeAdCardView {
    /**
     * The slot this ad was loaded for; it is fixed when the card is built and never changes.
     */
    public final int slotId;

    public FrontAd(Context context, int slotId, NativeAd ad) {
        super(context, ad);
        this.slotId = slotId;
    }
}
