package com.duapps.resultcard.adbase;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.duapps.ad.entity.strategy.NativeAd;
import com.syvabex.lockscreen.ad.view.NativeAdCardView;

/**
 * The result-page ad card, whose action button the page may restyle.
 */
public class BaseCardView extends NativeAdCardView {

    public BaseCardView(Context context, NativeAd ad) {
        super(context, ad);
    }

    public void setActionBtnBg(Drawable bg) {
        // actionView comes from NativeAdCardView. setBackgroundDrawable is the deprecated form
        // that also exists on old API levels.
        actionView.setBackgroundDrawable(bg);
    }

    public void setActionBtnTextColor(int color) {
        actionView.setTextColor(color);
    }
}
