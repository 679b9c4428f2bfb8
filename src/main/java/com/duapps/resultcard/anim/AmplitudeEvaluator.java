package com.duapps.resultcard.anim;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Damped oscillation from start to end: the swing around end shrinks linearly while it turns
 * factor / π half waves.
 */
public class AmplitudeEvaluator implements TypeEvaluator<Integer> {
    private float factor;

    public void setFactor(float factor) {
        this.factor = factor;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        // Factor 0, the default, gives a plain linear move. Example: start 0, end 100, factor 3π,
        // fraction 1/3 gives cos = -1, so 100 + 66.7 = 166 after truncation, an overshoot.
        return (int) (endValue + (startValue - endValue) * (1 - fraction) * Math.cos(factor * fraction));
    }
}
