package com.syvabex.lockscreen.ad.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * A card showing one native ad. A click on the card is the ad click; the listener hears of it
 * after the ad has handled it.
 */
public abstract class BaseCardView extends LinearLayout {
    protected final NativeAd nativeAd;
    private AdReadyListener clickListener;

    public BaseCardView(Context context, NativeAd ad) {
        super(context);
        nativeAd = ad;
    }

    /**
     * Binds the ad to this card; called once the card is on screen.
     */
    public abstract void show();

    public String getSourceType() {
        return nativeAd.getSource();
    }

    public void setDXClickListener(AdReadyListener l) {
        clickListener = l;
    }

    @Override
    public boolean performClick() {
        // super runs first, so the card's click listener has run before onAdReady. The return
        // value stays super's.
        boolean handled = super.performClick();
        // Clicks taken by a child with its own listener, such as the action button, never reach
        // here.
        if (clickListener != null) {
            clickListener.onAdReady();
        }
        return handled;
    }
}
