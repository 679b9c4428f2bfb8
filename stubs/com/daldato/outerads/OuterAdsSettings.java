// Stand-in for the outer-ads SDK's settings: keeps the config text it is given.
package com.daldato.outerads;

public class OuterAdsSettings {
    private static final OuterAdsSettings instance = new OuterAdsSettings();
    public String config;

    public static OuterAdsSettings getInstance() {
        return instance;
    }

    public void updateConfig(String json) {
        config = json;
    }
}
