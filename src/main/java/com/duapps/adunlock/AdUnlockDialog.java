package com.duapps.adunlock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.duapps.ad.entity.strategy.NativeAd;
import com.syvabex.lockscreen.ad.view.AdReadyListener;
import com.syvabex.lockscreen.ad.view.NativeAdCardView;

/**
 * Shows the unlock ad. Its click is recorded, so that installing the advertised app within 24 h
 * unlocks the feature.
 */
public class AdUnlockDialog extends Dialog {
    private final NativeAd nativeAd;
    private final AdUnlockType type;
    private final String from;

    public AdUnlockDialog(Context context, NativeAd nativeAd, AdUnlockType type, String from) {
        super(context);
        this.nativeAd = nativeAd;
        this.type = type;
        this.from = from;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAdCardView card = new NativeAdCardView(getContext(), nativeAd);
        setContentView(card);
        card.show();
        // Only a click fills the click records. A show alone sets just the last show time, so it
        // never opens the 24 h window.
        card.setDXClickListener(new AdReadyListener() {
            @Override
            public void onAdReady() {
                Context context = getContext();
                AdUnlockManager.setAdClickTime(context, type);
                // The package is kept so that a later install can be matched against this click.
                AdUnlockManager.setAdClickPkg(context, type, nativeAd.getPkgName());
                AdUnlockManager.setAdClickFrom(context, type, from);
                AdUnlockManager.setAdClickChannel(context, type, nativeAd.getSource());
                AdUnlockManager.reportUnlockAdClick(context, type, from, nativeAd.getSource());
                // Dismissed only after every record and the report are written.
                dismiss();
            }
        });
        // Set on every create of the dialog, before any click can happen.
        AdUnlockManager.setLastShowTime(getContext(), type);
        AdUnlockManager.reportUnlockAdShow(getContext(), type, from, nativeAd.getSource());
    }
}
