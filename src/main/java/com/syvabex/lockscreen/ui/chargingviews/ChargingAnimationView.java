/*
 * Shows a lock-screen charging panel with the battery level, its percentage and the remaining
 * charge time, and moves it between a big centered layout and a small corner layout. The two
 * layouts are snapshots of view positions taken once the views have a size, and every frame of a
 * transition interpolates between them. Two entry flows exist: startCharging zooms the views in
 * and reports back, while startCleaning chains enter, exit, a clean view, finish tips, a battery
 * fade-in and a tip flip, each started from the previous step's end listener. The state field
 * blocks new flows while one runs, and BatteryMonitor pushes level and charging changes into the
 * texts.
 */
package com.syvabex.lockscreen.ui.chargingviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.syvabex.lockscreen.BatteryCalc;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.ui.ChargeCleanView;
import com.syvabex.lockscreen.util.BatteryMonitor;
import com.locker.lockscreen.security.R;

public class ChargingAnimationView extends FrameLayout implements BatteryMonitor.BatteryLevelListener {

    /**
     * One snapshot of layout endpoints: setAnimProgress maps progress 0 to bigState and 1 to
     * smallState for every field. levelX/levelY place the percent view, and tipsX/tipsY place both
     * the charging-left view and the tips background.
     */
    private class AnimState {
        float x, y, scale, alpha;
        float levelX, levelY;
        float levelTextSize, percentTextSize;
        float tipsX, tipsY;
    }

    /**
     * Bound to the main looper, so every delayed step posted here runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ChargingBatteryView batteryView;
    private ChargingBatterySmallView smallBatteryView;
    private View chargingTipsView;
    private View tipsBackgroundView;
    private View batteryPercentView;
    private View cleanFinishTipsView;
    private TextView boostTimeText;

    private View chargingLeftView;
    private TextView chargingLeftText;

    private TextView batteryLevelText;
    private TextView batteryPercentText;
    private TextView chargingTipsText;
    private TextView batteryPercentSmallText;

    /**
     * Both are null until initAnimStates first runs, and they stay frozen once measured is true.
     */
    private AnimState bigState, smallState;
    /**
     * Becomes true once a real layout has been captured. playTransition, startCharging and
     * startCleaning all wait for it.
     */
    private boolean measured;
    /**
     * Stored by the start methods and read when their delayed steps run. release and the end of
     * the cleaning flow null it, which suppresses any later report.
     */
    private ChargingCallback callback;


    // Entering and transitioning count as busy; big and small are the resting layouts
    private static final int STATE_NONE = 0;
    private static final int STATE_ENTERING = 1;
    private static final int STATE_TRANSITIONING = 2;
    private static final int STATE_BIG = 3;
    private static final int STATE_SMALL = 4;

    /**
     * Holds one of the STATE_ constants and starts at STATE_NONE through the field default.
     */
    private int state;
    /**
     * Read once at construction and used to right-align the charging-left view in the small
     * layout.
     */
    private int screenWidth;
    private ChargeCleanView cleanView;
    /**
     * Once true, it is never reset here. Each step of the cleaning chain checks it and stops the
     * chain.
     */
    private boolean released;

    public ChargingAnimationView(Context context) {
        super(context);

        // The layout must be inflated before the findViewById lookups below, or they return null.
        inflate(context, R.layout.lk_view_charging_anim, this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        batteryView = (ChargingBatteryView) findViewById(R.id.view_battery);
        smallBatteryView = (ChargingBatterySmallView) findViewById(R.id.view_small_battery);
        chargingTipsView = findViewById(R.id.view_charging_tips);
        tipsBackgroundView = findViewById(R.id.view_tips_bkg);
        batteryPercentView = findViewById(R.id.view_battery_level_percent);
        cleanFinishTipsView = findViewById(R.id.view_clean_finis_tips);
        boostTimeText = (TextView) findViewById(R.id.ftv_boost_time);


        chargingLeftView = findViewById(R.id.view_charging_left);
        chargingLeftText = (TextView) findViewById(R.id.ftv_charging_left);

        batteryLevelText = (TextView) findViewById(R.id.ftv_battery_level);
        batteryPercentText = (TextView) findViewById(R.id.ftv_battery_percent);
        chargingTipsText = (TextView) findViewById(R.id.ftv_charging_tips);
        batteryPercentSmallText = (TextView) findViewById(R.id.ftv_battery_percent_small);

        // Fills the texts with the current level before any change event arrives. getBatteryLevel
        // falls back to 100 when the monitor has no state yet.
        setLevel(getBatteryLevel());
        BatteryMonitor.getInstance(LockerApp.context).addLevelListener(this);
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Only the two animated states count as busy, so the start methods can run again from NONE,
     * BIG or SMALL.
     */
    public boolean isChargingActive() {
        return state == STATE_ENTERING || state == STATE_TRANSITIONING;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initAnimStates();
    }

    /**
     * Captures the current on-screen positions as the big layout and computes the small layout.
     * After measured becomes true, later calls change nothing. The small battery has scale and
     * alpha 0, so it shrinks toward its top-left pivot and vanishes. Example: screenWidth 1080,
     * charging-left width 300 and right margin 40 give smallState.tipsX = 740.
     */
    public void initAnimStates() {
        if (!measured) {
            bigState = new AnimState();
            bigState.x = ViewHelper.getX(batteryView);
            bigState.y = ViewHelper.getY(batteryView);
            bigState.alpha = 1.0f;
            bigState.scale = 1.0f;
            bigState.levelX = ViewHelper.getX(batteryPercentView);
            bigState.levelY = ViewHelper.getY(batteryPercentView);
            bigState.levelTextSize = getResources().getDimension(R.dimen.lk_charing_battery_big_level_percent_view_level_size);
            bigState.percentTextSize = getResources().getDimension(R.dimen.lk_charing_battery_big_level_percent_view_percent_size);
            bigState.tipsX = ViewHelper.getX(chargingLeftView);
            bigState.tipsY = ViewHelper.getY(chargingLeftView);

            smallState = new AnimState();
            smallState.x = ViewHelper.getX(smallBatteryView);
            smallState.y = ViewHelper.getY(smallBatteryView);
            smallState.alpha = 0.0f;
            smallState.scale = 0.0f;
            smallState.levelX = 0;
            smallState.levelY = 0;
            smallState.levelTextSize = getResources().getDimension(R.dimen.lk_charing_battery_small_level_percent_view_level_size);
            smallState.percentTextSize = getResources().getDimension(R.dimen.lk_charing_battery_small_level_percent_view_percent_size);
            smallState.tipsX = screenWidth - chargingLeftView.getWidth() - getResources().getDimension(R.dimen.lk_charing_battery_small_charging_left_view_margin_right);
            smallState.tipsY = getResources().getDimension(R.dimen.lk_charing_battery_small_charging_left_view_margin_top);

            // An x of 0 is taken to mean the views are not laid out yet. A layout that really
            // places the battery at x 0 therefore leaves measured false.
            if (bigState.x != 0) {
                measured = true;
            }
        }
    }

    /**
     * Shows every view that either layout uses, hides both tip texts, and sizes the background to
     * the charging-left view. Both tipsX endpoints are recomputed because that view's width can
     * change with its text. Example: (1081 - 300) / 2 uses integer division and centers it at 390.
     */
    private void prepareCleanLayout() {
        smallBatteryView.setVisibility(VISIBLE);
        batteryPercentSmallText.setVisibility(VISIBLE);
        chargingLeftView.setVisibility(VISIBLE);
        chargingTipsView.setVisibility(INVISIBLE);
        cleanFinishTipsView.setVisibility(INVISIBLE);
        tipsBackgroundView.setVisibility(VISIBLE);

        tipsBackgroundView.getLayoutParams().width = chargingLeftView.getWidth();
        tipsBackgroundView.requestLayout();

        smallState.tipsX = screenWidth - chargingLeftView.getWidth() - getResources().getDimension(R.dimen.lk_charing_battery_small_charging_left_view_margin_right);
        bigState.tipsX = (screenWidth - chargingLeftView.getWidth()) / 2;
    }

    /**
     * Progress 0 draws the big layout and 1 draws the small one. The pivot is set to the top-left
     * so the scaled battery lands at smallState.x/y rather than around its center. Text sizes are
     * applied in pixels because the stored dimensions are pixel values.
     */
    private void setAnimProgress(float progress) {
        ViewHelper.setX(batteryView, interpolate(bigState.x, smallState.x, progress));
        ViewHelper.setY(batteryView, interpolate(bigState.y, smallState.y, progress));
        ViewHelper.setAlpha(batteryView, interpolate(bigState.alpha, smallState.alpha, progress));
        ViewHelper.setPivotX(batteryView, 0.0f);
        ViewHelper.setPivotY(batteryView, 0.0f);
        ViewHelper.setScaleX(batteryView, interpolate(bigState.scale, smallState.scale, progress));
        ViewHelper.setScaleY(batteryView, interpolate(bigState.scale, smallState.scale, progress));

        ViewHelper.setX(batteryPercentView, interpolate(bigState.levelX, smallState.levelX, progress));
        ViewHelper.setY(batteryPercentView, interpolate(bigState.levelY, smallState.levelY, progress));
        batteryLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, interpolate(bigState.levelTextSize, smallState.levelTextSize, progress));
        batteryPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, interpolate(bigState.percentTextSize, smallState.percentTextSize, progress));

        ViewHelper.setX(chargingLeftView, interpolate(bigState.tipsX, smallState.tipsX, progress));
        ViewHelper.setY(chargingLeftView, interpolate(bigState.tipsY, smallState.tipsY, progress));
        ViewHelper.setX(tipsBackgroundView, interpolate(bigState.tipsX, smallState.tipsX, progress));
        ViewHelper.setY(tipsBackgroundView, interpolate(bigState.tipsY, smallState.tipsY, progress));

        ViewHelper.setAlpha(batteryPercentText, 1 - progress);
        ViewHelper.setAlpha(batteryPercentView, 1 - progress);
        ViewHelper.setAlpha(batteryLevelText, 1 - progress);
        // The background fades out over the first 40 percent. At progress 0.2, -2.5 * 0.2 + 1
        // gives 0.5, and from above 0.4 on it is 0.
        float bkgAlpha = progress > 0.4f ? 0 : - (1.f / 0.4f) * progress + 1;
        ViewHelper.setAlpha(tipsBackgroundView, bkgAlpha);

        // The small battery and its text appear only in the last 10 percent. At progress 0.95,
        // (0.95 - 0.9) / 0.1 gives 0.5.
        float smallAlpha = progress >= 0.9f ? (progress - 0.9f)/(1.0f - 0.9f) : 0;
        ViewHelper.setAlpha(smallBatteryView, smallAlpha);
        ViewHelper.setAlpha(batteryPercentSmallText, smallAlpha);
    }

    /**
     * Linear blend where fraction 0 yields from and 1 yields to. Example: from 10 to 20 at 0.25
     * gives 12.5.
     */
    private float interpolate(float from, float to, float fraction) {
        return (to - from) * fraction + from;
    }

    public void setBoostTime(int time) {
        boostTimeText.setText(String.valueOf(time));
    }


    /**
     * Returns true when the switch is started or applied instantly, and false when it was skipped.
     */
    public boolean playTransition(final boolean toBigLayout, boolean shouldAnimate) {
        // No transition runs before measuring, or when the target layout is already showing.
        // True targets the big layout and false the small one.
        if (!measured || (toBigLayout && state == STATE_BIG) || (!toBigLayout && state == STATE_SMALL)) {
            return false;
        }

        // Refreshes the tipsX endpoints and visibilities before the first frame, so the animation
        // starts from the current widths.
        prepareCleanLayout();

        if (shouldAnimate) {
            // TRANSITIONING makes isChargingActive true for the 500 ms run, which blocks
            // startCharging and startCleaning.
            setState(STATE_TRANSITIONING);
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator va) {
                    float progress = (Float) va.getAnimatedValue();
                    if (toBigLayout) {
                        // The animator always runs 0 to 1. Towards the big layout it is
                        // reversed, so the view moves from small (1) back to big (0).
                        progress = 1.0f - progress;
                    }
                    setAnimProgress(progress);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator anim) {
                    // The resting state is set only when the animator ends, so a second request
                    // for the same target during the run is not treated as already done.
                    setState(toBigLayout ? STATE_BIG : STATE_SMALL);
                }
            });
            animator.setDuration(500);
            animator.start();
        } else {
            // Without animation, the view jumps straight to the end frame and the resting state.
            if (toBigLayout) {
                setAnimProgress(0);
                setState(STATE_BIG);
            } else {
                setAnimProgress(1);
                setState(STATE_SMALL);
            }
            // The background x is written again in a later posted task, after prepareCleanLayout's
            // requestLayout call.
            LockerApp.post(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.setX(tipsBackgroundView, toBigLayout ? bigState.tipsX : smallState.tipsX);
                }
            });
        }
        return true;
    }

    /**
     * Stops the view animations and nulls the callback, so delayed runnables already queued on the
     * handler find nothing to report. Setting STATE_NONE lets a later start call pass the busy
     * check.
     */
    public void release() {
        released = true;
        state = STATE_NONE;
        callback = null;
        batteryView.clearAnimation();
        batteryPercentView.clearAnimation();
        chargingTipsText.clearAnimation();
        tipsBackgroundView.clearAnimation();
        cleanFinishTipsView.clearAnimation();
    }

    /**
     * Returns true even when the start is deferred. Until measured, it calls initAnimStates and
     * retries itself every 500 ms, and each retry repeats the busy check.
     */
    public boolean startCharging(final ChargingCallback callback) {
        if (isChargingActive()) {
            return false;
        }

        if (measured) {
            this.callback = callback;
            initAnimStates();
            setState(STATE_ENTERING);
            prepareCleanLayout();

            // The charging entry shows only the big layout, so the small views that
            // prepareCleanLayout made visible are hidden again.
            smallBatteryView.setVisibility(INVISIBLE);
            batteryPercentSmallText.setVisibility(INVISIBLE);

            // A separate instance is loaded from the same resource for each view. Only the
            // battery's instance carries the listener that ends the flow.
            Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lk_zoom_fade_in);
            scaleAnimation.setAnimationListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Makes the whole panel opaque when the zoom starts.
                    ViewHelper.setAlpha(ChargingAnimationView.this, 1);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The callback field is read 500 ms after the zoom ends, so a release in
                    // between suppresses onAnimationFinished.
                    setState(STATE_BIG);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ChargingAnimationView.this.callback != null) {
                                ChargingAnimationView.this.callback.onAnimationFinished();
                            }
                        }
                    }, 500);
                }
            });
            batteryView.startAnimation(scaleAnimation);

            // Animate battery level
            scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lk_zoom_fade_in);
            batteryPercentView.startAnimation(scaleAnimation);

            // Animate charing tips
            scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lk_zoom_fade_in);
            tipsBackgroundView.startAnimation(scaleAnimation);

            scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lk_zoom_fade_in);
            chargingLeftView.startAnimation(scaleAnimation);
        } else {
            initAnimStates();
            LockerApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCharging(callback);
                }
            }, 500);
        }

        return true;
    }

    /**
     * A null cleanView is refused up front, because showCleanView later dereferences the stored
     * field. Deferral until measured works as in startCharging.
     */
    public boolean startCleaning(final ChargeCleanView cleanView, final ChargingCallback callback) {
        if (isChargingActive() || cleanView == null) {
            return false;
        }

        if (measured) {
            this.callback = callback;
            initAnimStates();
            this.cleanView = cleanView;
            setState(STATE_ENTERING);
            playEnterAnimation();
        } else {
            initAnimStates();
            LockerApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCleaning(cleanView, callback);
                }
            }, 500);
        }

        return true;
    }

    /**
     * First step of the cleaning chain. The battery and percent views zoom from their centers
     * while fading in over 500 ms. The tips fade in after a 250 ms delay, and the background fades
     * in and then widens. When the battery set ends, playExitAnimation follows 500 ms later.
     */
    private void playEnterAnimation() {
        if (released) {
            return;
        }
        // Animate charging image
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // This constructor treats the pivot values as absolute pixels, so half the width and
        // height is the view's center. The halves use integer division.
        ScaleAnimation zoomAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, batteryView.getWidth()/2, batteryView.getHeight()/2);
        // True makes both child animations share the set's interpolator.
        AnimationSet animSet = new AnimationSet(true);

        animSet.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                ViewHelper.setAlpha(ChargingAnimationView.this, 1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playExitAnimation();
                    }
                }, 500);

            }
        });
        animSet.addAnimation(alphaAnimation);
        animSet.addAnimation(zoomAnimation);
        // The duration applies to both alpha and scale animations
        animSet.setDuration(500);
        batteryView.startAnimation(animSet);

        // Animate battery percent
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        zoomAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                batteryPercentView.getWidth()/2, batteryPercentView.getHeight()/2);
        animSet = new AnimationSet(true);
        animSet.addAnimation(alphaAnimation);
        animSet.addAnimation(zoomAnimation);
        animSet.setDuration(500);
        batteryPercentView.startAnimation(animSet);

        chargingTipsView.setVisibility(INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    chargingTipsView.setVisibility(VISIBLE);
                    AlphaAnimation tipsAnim = new AlphaAnimation(0f, 1f);
                    tipsAnim.setDuration(250);
                    chargingTipsView.startAnimation(tipsAnim);
                }
            }
        }, 250);

        AlphaAnimation tipsBkgAnim = new AlphaAnimation(0f, 1f);
        tipsBkgAnim.setDuration(250);
        tipsBackgroundView.setVisibility(INVISIBLE);
        // The background starts as wide as its layout height. It widens to the tips text's width
        // only after its fade-in ends.
        tipsBackgroundView.getLayoutParams().width = tipsBackgroundView.getLayoutParams().height;
        tipsBackgroundView.requestLayout();
        tipsBkgAnim.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                tipsBackgroundView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final int startWidth = tipsBackgroundView.getWidth();
                final int endWidth = chargingTipsView.getWidth();
                Animation widthAnim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        // Linear width step. Example: start 60 and end 300 at interpolatedTime 0.5
                        // give 180.
                        float width = (endWidth - startWidth) * interpolatedTime + startWidth;
                        tipsBackgroundView.getLayoutParams().width = (int) width;
                        tipsBackgroundView.requestLayout();
                    }
                };
                widthAnim.setDuration(250);
                tipsBackgroundView.startAnimation(widthAnim);
            }
        });

        tipsBackgroundView.startAnimation(tipsBkgAnim);
    }

    private void playExitAnimation() {
        if (released) {
            return;
        }
        // One instance is shared by all four views, so its single listener starts showCleanView.
        // setFillAfter keeps the views transparent until fadeInBattery animates them again.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showCleanView();
            }
        });
        batteryView.startAnimation(alphaAnimation);
        tipsBackgroundView.startAnimation(alphaAnimation);
        batteryPercentView.startAnimation(alphaAnimation);
        chargingTipsView.startAnimation(alphaAnimation);
    }

    /**
     * Shows the clean view and resets it to INIT, then waits for its finish report. On finish,
     * onCleanFinished is posted through the handler with the callback field read at run time. The
     * clean view is then removed and the finish tips follow.
     */
    private void showCleanView() {
        if (released) {
            return;
        }
        cleanView.setVisibility(View.VISIBLE);
        cleanView.setCleanListener(new ChargeCleanView.CleanListener() {
            @Override
            public void onCleanFinished(boolean killAll) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCleanFinished();
                        }
                    }
                });
                cleanView.setVisibility(View.GONE);
                showCleanFinishTips();
            }
        });
        cleanView.setCleanState(ChargeCleanView.CleanState.INIT);
    }

    /**
     * The finish tips become visible only when their fade starts, so they never show at full alpha
     * before the animation.
     */
    private void showCleanFinishTips() {
        if (released) {
            return;
        }
        AlphaAnimation tipsAnim = new AlphaAnimation(0f, 1f);
        tipsAnim.setDuration(500);
        tipsAnim.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                cleanFinishTipsView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateTipsLayout();
            }
        });
        cleanFinishTipsView.startAnimation(tipsAnim);
    }

    /**
     * Over 500 ms, this slides the finish tips from the middle top margin to the bottom one and
     * shrinks the boost-time text from the big size to the small one. Example: margins 200 and 600
     * at 0.25 give a margin of 300. The background is hidden meanwhile and reappears 250 ms later
     * at the finish tips' width. fadeInBattery runs when the slide ends.
     */
    private void animateTipsLayout() {
        if (released) {
            return;
        }
        final int middleMarginTop = getResources().getDimensionPixelSize(R.dimen.lk_charging_battery_view_tips_middle_margin_top);
        final int bottomMarginTop = getResources().getDimensionPixelSize(R.dimen.lk_charging_battery_view_tips_bottom_margin_top);
        final int sizeBig = getResources().getDimensionPixelSize(R.dimen.lk_charging_battery_view_tips_size_big);
        final int sizeSmall = getResources().getDimensionPixelSize(R.dimen.lk_charging_battery_view_tips_size_small);

        Animation layoutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                int topMargin = (int) ((bottomMarginTop - middleMarginTop) * interpolatedTime + middleMarginTop);
                LayoutParams params = (LayoutParams) cleanFinishTipsView.getLayoutParams();
                params.topMargin = topMargin;
                cleanFinishTipsView.requestLayout();

                float size = (sizeSmall - sizeBig) * interpolatedTime + sizeBig;
                boostTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                boostTimeText.requestLayout();
            }
        };
        layoutAnim.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                cleanFinishTipsView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeInBattery();
            }
        });
        layoutAnim.setDuration(500);
        cleanFinishTipsView.startAnimation(layoutAnim);

        tipsBackgroundView.setVisibility(INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This width is read halfway through the slide, while the finish tips are still
                // moving.
                tipsBackgroundView.getLayoutParams().width = cleanFinishTipsView.getWidth();
                tipsBackgroundView.requestLayout();
                tipsBackgroundView.setVisibility(VISIBLE);
                AlphaAnimation tipsBkgAnim = new AlphaAnimation(0f, 1f);
                tipsBkgAnim.setDuration(250);
                tipsBackgroundView.requestLayout();
                tipsBackgroundView.startAnimation(tipsBkgAnim);
            }
        }, 250);
    }

    private void fadeInBattery() {
        if (released) {
            return;
        }
        // Starting this animation replaces the filled-after fade-out from playExitAnimation. One
        // instance is shared by both views, and its listener starts flipTips.
        AlphaAnimation fadeAnim = new AlphaAnimation(0f, 1f);
        fadeAnim.setDuration(250);
        fadeAnim.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                flipTips();
            }
        });
        batteryView.startAnimation(fadeAnim);
        batteryPercentView.startAnimation(fadeAnim);
    }
    /**
     * Turns the background and finish tips edge-on over 400 ms. At 90 degrees, the finish tips are
     * removed and the background takes the charging-left width. Both then rotate back in from -90.
     * When the charging-left flip ends, the state becomes BIG, and 1000 ms later
     * onAnimationFinished is reported once before the callback is cleared.
     */
    private void flipTips() {
        if (released) {
            return;
        }
        FlipAnimation flipOutAnim = new FlipAnimation(0, 90);
        flipOutAnim.setDuration(400);
        flipOutAnim.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                cleanFinishTipsView.setVisibility(GONE);
                tipsBackgroundView.getLayoutParams().width = chargingLeftView.getWidth();
                tipsBackgroundView.requestLayout();

                FlipAnimation flipInAnim = new FlipAnimation(-90, 0);
                flipInAnim.setDuration(400);
                tipsBackgroundView.startAnimation(flipInAnim);

                chargingLeftView.setVisibility(VISIBLE);
                FlipAnimation flipLeftAnim = new FlipAnimation(-90, 0);
                flipLeftAnim.setAnimationListener(new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setState(STATE_BIG);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onAnimationFinished();
                                    callback = null;
                                }
                            }
                        }, 1000);
                    }
                });
                flipLeftAnim.setDuration(400);
                chargingLeftView.startAnimation(flipLeftAnim);
            }
        });
        tipsBackgroundView.startAnimation(flipOutAnim);
        FlipAnimation fadeOutAnim = new FlipAnimation(0, 90);
        fadeOutAnim.setDuration(400);
        cleanFinishTipsView.startAnimation(fadeOutAnim);
    }

    @Override
    public void onLevelChanged(int level) {
        setLevel(level);
    }

    private void setLevel(int level) {
        updateLevelViews(level);
        updateChargingTexts(level);
    }

    private void updateLevelViews(int level) {
        batteryView.setLevel(level);
        smallBatteryView.setLevel(level);
        batteryLevelText.setText(String.valueOf(level));
        // The small label appends the percent string to the number, while the big layout shows the
        // number and percent in separate views.
        batteryPercentSmallText.setText(String.valueOf(level) + getResources().getString(R.string.lk_percent));
    }

    /**
     * At 100 it shows the full-battery text and hides the remaining time. Otherwise, it shows the
     * time that BatteryCalc estimates. The width fix-up is posted so it runs after the current
     * main-thread work, which lets the changed texts be laid out before their width is read.
     */
    private void updateChargingTexts(int level) {
        if (level == 100) {
            chargingTipsText.setText(R.string.lock_screen_tips_battery_full);
            chargingLeftText.setVisibility(GONE);

            // Adjust the width of background
            tipsBackgroundView.getLayoutParams().width = chargingLeftView.getWidth();
            tipsBackgroundView.requestLayout();
        } else {
            chargingTipsText.setText(R.string.battery_info_remaining_charging_time);
            chargingLeftText.setVisibility(VISIBLE);
            setChargingLeftTime(BatteryCalc.getBatteryTimeSeconds(LockerApp.context));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Adjust the width of background
                tipsBackgroundView.getLayoutParams().width = chargingLeftView.getWidth();
                tipsBackgroundView.requestLayout();

                // Charging left view
                if (measured) {
                    smallState.tipsX = screenWidth -
                            chargingLeftView.getWidth() - getResources().getDimension(R.dimen.lk_charing_battery_small_charging_left_view_margin_right);
                    if (state == STATE_SMALL) {
                        ViewHelper.setX(chargingLeftView, smallState.tipsX);
                    }
                }
            }
        });
    }

    /**
     * Splits seconds into whole hours and minutes and drops leftover seconds. Example: 5430 gives
     * 1 hour with 2030 left, then 33 minutes. Anything under 60, including negative input, prints
     * 0 and 0.
     */
    private void setChargingLeftTime(int totalSeconds) {
        int hour = 0, minute = 0;
        if (totalSeconds >= 60 * 60) {
            hour = totalSeconds / 3600;

            // The remained seconds
            totalSeconds = totalSeconds - hour * 3600;
        }
        if (totalSeconds >= 60) {
            minute = totalSeconds / 60;
        }
        String timeText = hour + getResources().getString(R.string.common_time_hour) + minute + getResources().getString(R.string.common_time_minute);
        chargingLeftText.setText(timeText);
    }

    /**
     * Falls back to 100 when the monitor has no current state.
     */
    private int getBatteryLevel() {
        int level = 100;
        BatteryMonitor.BatteryState stats = BatteryMonitor.getInstance(LockerApp.context).getCurrent();
        if (stats != null) {
            level = stats.level;
        }
        return level;
    }

    @Override
    public void onChargingChanged(boolean charging) {
        if (!charging && getBatteryLevel() < 100) {
            chargingTipsText.setText(R.string.charging_screen_charging_complete);
            chargingLeftText.setVisibility(GONE);

            // Adjust the width of background
            if (callback == null) {
                tipsBackgroundView.getLayoutParams().width = chargingLeftView.getWidth();
                tipsBackgroundView.requestLayout();
            }
        }
    }

    /**
     * onAnimationFinished comes 500 ms after startCharging's zoom, or 1000 ms after the cleaning
     * flow's final flip. onCleanFinished comes only from the cleaning flow, when the clean view
     * reports done.
     */
    public static interface ChargingCallback {
        void onAnimationFinished();
        void onCleanFinished();
    }
}
