// Stand-in for the DU ad network's ad record (one ad of the in-memory inventory of DuNativeAd).
package com.duapps.ad.entity.strategy;

import android.view.View;

import com.duapps.ad.DuNativeAd;

public class NativeAd {
    private final String title, shortDesc, callToAction, iconUrl, imageUrl, source;
    /** The slot that handed this ad out; a click on the registered view reaches its listener. */
    public DuNativeAd owner;
    /** Package of the advertised app; a test sets it on the ad it places. */
    public String pkgName;
    private View view;

    public NativeAd(String title, String shortDesc, String callToAction, String iconUrl,
                    String imageUrl, String source) {
        this.title = title;
        this.shortDesc = shortDesc;
        this.callToAction = callToAction;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSource() {
        return source;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void registerViewForInteraction(View view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner != null) {
                    owner.onClick();
                }
            }
        });
    }

    public void unregisterView() {
        if (view != null) {
            view.setOnClickListener(null);
            view = null;
        }
    }

    public void destroy() {
        unregisterView();
        owner = null;
    }
}
