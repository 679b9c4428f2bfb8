package com.syvabex.lockscreen.ad.view;

/**
 * Told when the user has acted on an ad card (the ad click went through).
 */
public interface AdReadyListener {
    /**
     * Called from BaseCardView.performClick, after the card's own click handling.
     */
    void onAdReady();
}
