package com.syvabex.lockscreen.guide;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.accessibility.LockerAccessibilityService;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 负责展示开启保护的界面
 * 
 */
public class OpenProtectionView extends LinearLayout {
    /**
     * Only one overlay is tracked at a time; show() replaces this reference, and hide() clears it
     * only after the fade-out ends.
     */
    private static OpenProtectionView instance;
    private GuideLoadingView loadingView;
    private TextView progressText;
    private View rootView;

    public OpenProtectionView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Adds a full-screen portrait overlay through the app's WindowManager, fades it in over 500
     * ms, then starts the progress animation 1 s later.
     */
    public static void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 全屏效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int flags = 0;
            // Before API 16 no system UI flags are set, so the status bar is hidden only through
            // FLAG_FULLSCREEN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            params.systemUiVisibility = flags;
        }
        // The overlay can neither take focus nor receive touches, so input passes through to
        // whatever is underneath it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;

        instance = new OpenProtectionView(LockerApp.appContext);
        // If the system refuses the overlay window, nothing is shown and the flow goes straight on
        // to the next page; the stats event below is still reported.
        try {
            LockerApp.getWindowManager().addView(instance, params);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1f);
            animation.setDuration(500);
            animation.setAnimationListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // 启动动画
                    LockerApp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The instance is checked again because hide() may have cleared it
                            // during the 1 s delay.
                            if (instance != null) {
                                instance.startLoading();
                            }
                        }
                    }, 1000);
                }
            });
            instance.rootView.startAnimation(animation);
        } catch (SecurityException e) {
            instance.jumpToNextPage();
            instance = null;
        }
        StatsReporter.reportEventNumber("guidec", "gpws", 1);
    }

    /**
     * Does nothing when no overlay is shown. The view is removed only after the 500 ms fade-out,
     * and removal errors are ignored.
     */
    public static void hide() {
        if (instance != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            animation.setAnimationListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    if (instance != null) {
                        try {
                            LockerApp.getWindowManager().removeView(instance);
                        } catch (Exception e) {
                        }
                        instance = null;
                    }
                }
            });
            instance.rootView.startAnimation(animation);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_open_protection, this);
        loadingView = (GuideLoadingView) findViewById(R.id.view_loading);
        progressText = (TextView) findViewById(R.id.tv_progress);
        rootView = findViewById(R.id.root_view);
        // Starts the label at 0 so it is filled in before the first progress update arrives.
        progressText.setText(getResources().getString(R.string.lk_protection_is_opening, String.valueOf(0)));
    }

    private void startLoading() {
        loadingView.startAnimation();
        new ProgressThread().start();
    }

    /**
     * Ends the accessibility guide, then opens the success page when the lock setting is hidden,
     * or the function guide otherwise. NEW_TASK is required because the application context is
     * used, not an activity.
     */
    private void jumpToNextPage() {
        LockerAccessibilityService.cancelGuide();
        if (SystemHelper.isLockSettingHidden(LockerApp.appContext)) {
            Intent intent = new Intent(LockerApp.appContext, GuideSuccessActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LockerApp.appContext.startActivity(intent);
        } else {
            Intent intent = new Intent(LockerApp.appContext, FunctionGuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRAS_DO_SYS_LOCK", true);
            LockerApp.appContext.startActivity(intent);
        }
    }

    /**
     * 用于负责进度条动画的线程
     *
     */
    private class ProgressThread extends Thread {
        /**
         * Each step adds its increment every 50 ms until progress reaches the step's target. For
         * example, 0.5 per tick up to 20 takes 40 ticks, about 2 s, and 0.825 up to 70 takes about
         * 61 ticks.
         */
        private List<ProgressStep> steps = new LinkedList<ProgressStep>();
        private float progress = 0;
        private boolean jumpPosted;

        @Override
        public void run() {
            super.run();
            steps.add(new ProgressStep(0.5f, 20));
            steps.add(new ProgressStep(0.825f, 70));
            steps.add(new ProgressStep(0.3f, 85));
            steps.add(new ProgressStep(0.5f, 99));
            updateProgress(progress);
            // The step list is never empty, so the first next() cannot fail.
            Iterator<OpenProtectionView.ProgressThread.ProgressStep> iterator = steps.iterator();
            ProgressStep currentStep = iterator.next();
            // After the last target (99) is reached, the jump is posted once and the loop keeps
            // adding the last increment until progress reaches 100.
            while (progress < 100) {
                try {
                    // An interrupt only shortens one tick and does not stop the loop.
                    sleep(50);
                } catch (InterruptedException e) {
                }
                progress += currentStep.increment;
                updateProgress(progress);
                if (progress >= currentStep.targetProgress) {
                    if (iterator.hasNext()) {
                        currentStep = iterator.next();
                    } else if (!jumpPosted) {
                        jumpPosted = true;
                        LockerApp.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                jumpToNextPage();
                            }
                        }, 500);
                    }
                }
            }
        }

        /**
         * Called from the worker thread, so the text change is posted to the view's UI thread. The
         * value is rounded for display, so 20.5 shows as 21.
         */
        private void updateProgress(final float value) {
            post(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(getResources()
                            .getString(R.string.lk_protection_is_opening, String.valueOf(Math.round(value))));
                }
            });
        }

        private class ProgressStep {
            private float increment;
            private int targetProgress;

            ProgressStep(float increment, int targetProgress) {
                this.increment = increment;
                this.targetProgress = targetProgress;
            }
        }
    }
}
