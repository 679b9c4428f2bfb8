package com.duapps.resultcard;

import com.syvabex.lockscreen.AppConfig;

import java.util.Locale;

/**
 * Where a result page is entered from. All entrances share the ad-unlock slot; each has its own
 * result-card ad slot (its card id).
 */
public enum EntranceType {
    INNER_MULTI(AppConfig.SCENE_CODE_10),
    INNER_SINGLE(AppConfig.SCENE_CODE_11),
    OUTER_SCENE(AppConfig.SCENE_CODE_12);

    private final int cardId;

    EntranceType(int cardId) {
        this.cardId = cardId;
    }

    public int getAdSid() {
        // The same sid for every entrance, because the ad-unlock slot is shared.
        return AppConfig.SCENE_CODE_9;
    }

    public int getCardId() {
        return cardId;
    }

    public String getName() {
        // Locale.US keeps the name the same in every device language, e.g. "inner_multi".
        return name().toLowerCase(Locale.US);
    }
}
