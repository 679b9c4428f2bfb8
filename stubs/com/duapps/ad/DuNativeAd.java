// Stand-in for the DU ad network's native ad slot: an in-memory inventory, empty by default.
// A test places an ad with placeAd(sid, ...); load() then delivers it, else ends in onError.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DuNativeAd {
    private static final Map<Integer, NativeAd> inventory = new ConcurrentHashMap<>();

    private final int sid;
    private DuAdListener listener;
    private NativeAd ad;

    public DuNativeAd(Context context, int sid) {
        this(context, sid, 1);
    }

    public DuNativeAd(Context context, int sid, int cacheSize) {
        this.sid = sid;
    }

    /** Test call: places an ad for sid, replacing any earlier one. */
    public static NativeAd placeAd(int sid, String title, String shortDesc, String callToAction,
                                   String iconUrl, String imageUrl, String source) {
        NativeAd nativeAd = new NativeAd(title, shortDesc, callToAction, iconUrl, imageUrl, source);
        inventory.put(sid, nativeAd);
        return nativeAd;
    }

    /** Test call: empties the inventory. */
    public static void clearAds() {
        inventory.clear();
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final NativeAd cached = inventory.get(sid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cached != null) {
                    ad = cached;
                    cached.owner = DuNativeAd.this;
                }
                if (listener == null) {
                    return;
                }
                if (cached != null) {
                    listener.onAdLoaded(DuNativeAd.this);
                } else {
                    listener.onError(DuNativeAd.this, new AdError(AdError.NO_FILL));
                }
            }
        });
    }

    /** Prefetch: the inventory already holds whatever was placed. */
    public void fill() {
    }

    public int getTotal() {
        return inventory.containsKey(sid) ? 1 : 0;
    }

    public NativeAd getCacheAd() {
        NativeAd cached = inventory.get(sid);
        if (cached != null) {
            cached.owner = this;
        }
        return cached;
    }

    public NativeAd getDuAdData() {
        return ad != null ? ad : getCacheAd();
    }

    public String getTitle() {
        NativeAd a = getDuAdData();
        return a == null ? null : a.getTitle();
    }

    public String getShortDesc() {
        NativeAd a = getDuAdData();
        return a == null ? null : a.getShortDesc();
    }

    public String getCallToAction() {
        NativeAd a = getDuAdData();
        return a == null ? null : a.getCallToAction();
    }

    public String getIconUrl() {
        NativeAd a = getDuAdData();
        return a == null ? null : a.getIconUrl();
    }

    public String getImageUrl() {
        NativeAd a = getDuAdData();
        return a == null ? null : a.getImageUrl();
    }

    public String getSource() {
        NativeAd a = getDuAdData();
        return a == null ? null : a.getSource();
    }

    public void registerViewForInteraction(View view) {
        NativeAd a = getDuAdData();
        if (a != null) {
            a.registerViewForInteraction(view);
        }
    }

    /** Called by NativeAd when its registered view is clicked. */
    public void onClick() {
        if (listener != null) {
            listener.onClick(this);
        }
    }
}
