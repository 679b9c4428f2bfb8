// Stand-in for the outer-ads SDK's on/off switch: records it.
package com.daldato.outerads;

public class OuterAdsManager {
    private static final OuterAdsManager instance = new OuterAdsManager();
    public boolean enabled = true;

    public static OuterAdsManager getInstance() {
        return instance;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }
}
