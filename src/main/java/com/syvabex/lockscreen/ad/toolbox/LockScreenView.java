package com.syvabex.lockscreen.ad.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;
import com.syvabex.lockscreen.ad.transfer.TransferManager;
import com.syvabex.lockscreen.ad.view.NativeAdCardView;

/**
 * The lock-screen ad card content. Its call-to-action ("free") button is wired by the card that
 * hosts it.
 */
public class LockScreenView extends NativeAdCardView {

    public LockScreenView(Context context, NativeAd ad) {
        super(context, ad);
    }

    /**
     * True while the lock-screen slot runs on a transferred screen id.
     */
    public boolean isSpecialChannel() {
        // With an empty default, the result is empty when no screen id has been transferred.
        return !TextUtils.isEmpty(TransferManager.getInstance().getScreenFbId(""));
    }

    public void setOnFreeButtonClick(View.OnClickListener l) {
        // Replaces any click listener already set on the button.
        actionView.setOnClickListener(l);
    }
}
