/*
 * Base for lock input views. Each subclass supplies a layout that is inflated into this
 * LinearLayout during construction, then wires its widgets in onInitViews. A LockStrategy attached
 * later configures the view through setupView, both when it is set and on reset. Subclasses expose
 * title, tips, setup and back modes, and error display for the strategy to drive.
 */
package com.syvabex.lockscreen.security.keyguard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;

public abstract class ALockView extends LinearLayout {

    protected LockStrategy strategy;

    public ALockView(Context context) {
        super(context);
        initLayout();
    }

    public ALockView(Context context, AttributeSet attr) {
        super(context, attr);
        initLayout();
    }


    /**
     * Runs inside the superclass constructor, before subclass field initializers run. Fields that
     * onInitViews assigns must therefore not have initializers of their own, or those initializers
     * would overwrite the values.
     */
    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);
        onInitViews();
    }

    protected void onInitViews() {

    }

    abstract int getLayoutRes();

    abstract void setTitle(String title);

    public void setStrategy(LockStrategy strategy) {
        this.strategy = strategy;
        if (this.strategy != null) {
            this.strategy.setupView(this);
        }
    }

    public LockStrategy getStrategy() {
        return strategy;
    }

    abstract TextView getTipsView();

    abstract void setSetupMode(boolean confirmMode);

    public abstract void setShowBack(boolean showBack);

    abstract void showError(boolean error);

    /**
     * If the tips text is empty, the new text fades in over 100 ms. Otherwise the old text fades
     * out for 100 ms, the text is swapped when that animation ends, and the new text fades back
     * in.
     */
    void setTips(final String text) {
        final TextView textView = getTipsView();
        if (textView != null) {
            if (TextUtils.isEmpty(textView.getText())) {
                textView.setText(text);
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(100);
                textView.startAnimation(anim);
            } else {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(100);
                alphaAnimation.setAnimationListener(new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        textView.setText(text);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(100);
                        textView.startAnimation(alphaAnimation);
                    }
                });
                textView.startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Re-applies the strategy's setup and clears any error display.
     */
    public void reset() {
        if (strategy != null) {
            strategy.setupView(this);
        }
        showError(false);
    }



    abstract int getSecurityType();



}
