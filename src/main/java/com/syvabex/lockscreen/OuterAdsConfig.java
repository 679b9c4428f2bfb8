/*
 * Same register-and-replay pattern as the other config classes, except the raw DataPipe string
 * goes unparsed to the OuterAdsSettings singleton: loadOuterAds applies the cached value and the
 * registered listener applies each later update.
 */
package com.syvabex.lockscreen;

import com.daldato.library.notify.DataPipe;
import com.daldato.outerads.OuterAdsSettings;

public class OuterAdsConfig {

    public static void registerOuterAdsCallback() {
        DataPipe.registerListener(AppConfig.OUTER_ADS_CONFIG, new DataPipe.Listener() {
            @Override
            public void onDataChanged(String placementId, String data) {
                OuterAdsSettings.getInstance().updateConfig(data);
            }
        });
    }

    public static void loadOuterAds() {
        OuterAdsSettings.getInstance().updateConfig(DataPipe.getData(AppConfig.OUTER_ADS_CONFIG));
    }

}
