package com.syvabex.lockscreen.ui.chargingviews;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing; users override the ones they need.
 */
public abstract class AnimationEndAdapter implements Animation.AnimationListener {

    /**
     * All three callbacks are empty, so a subclass overrides only the ones it needs.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
