package com.syvabex.lockscreen.landingpage.front;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duapps.ad.AdError;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.Logger;
import com.syvabex.lockscreen.ad.view.AdReadyListener;
import com.syvabex.lockscreen.landingpage.FrontAdLoader;
import com.syvabex.lockscreen.util.SystemHelper;
import com.syvabex.lockscreen.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Front landing page: bubbles rise while the running apps fly off as comets and the background is
 * cleaned; the front ad is shown at the end, or the page closes when there is none.
 */
public class FrontLandingPageGuideActivity extends Activity {
    /**
     * Shared by the bubbles and the comet run, so both animations finish together.
     */
    private static final String TAG = "FrontLandingPage";
    private static final long DURATION = 3000;

    public static class AppItem {
        public Drawable drawable;
    }

    private FrontBubbleView bubbleView;
    private FrontCometView cometView;
    private FrameLayout adContainer;
    private FrontAd frontAd;
    private boolean cleaned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(0x10, 0x20, 0x40));
        bubbleView = new FrontBubbleView(this, null);
        root.addView(bubbleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cometView = new FrontCometView(this, null);
        root.addView(cometView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adContainer = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = lp.rightMargin = UiUtils.dpToPx(this, 16);
        root.addView(adContainer, lp);
        setContentView(root);

        // Icons are read before the animation starts, so the comets show the apps that were
        // running when the page opened.
        cometView.setAppList(loadRunningApps());
        // The ad load and the 3000 ms animation race each other. Whichever finishes second shows
        // the ad, through the cleaned flag and the frontAd field.
        FrontAdLoader.getInstance(this, AppConfig.SCENE_CODE_4).load(new FrontAdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(FrontAd ad) {
                frontAd = ad;
                // When the animation has already ended, the ad is shown now. Otherwise the end of
                // the animation shows it.
                if (cleaned) {
                    showAd();
                }
            }

            @Override
            public void onAdFailed(AdError error) {
                Logger.logInfo(TAG, "no front ad: " + error.getErrorCode());
            }
        });
        // Posted so that it runs after the first layout, when root.getHeight() is known. Before
        // that the height is 0 and the comets would start at the top.
        root.post(new Runnable() {
            @Override
            public void run() {
                cometView.setAnimTop(root.getHeight() / 3);
                startAnimation();
            }
        });
    }

    /**
     * A package with no installed entry is skipped, so the list can be shorter than the running
     * set, or empty.
     */
    private List<AppItem> loadRunningApps() {
        List<AppItem> apps = new ArrayList<AppItem>();
        PackageManager pm = getPackageManager();
        for (String pkg : SystemHelper.getRunningPackageNames()) {
            try {
                AppItem item = new AppItem();
                item.drawable = pm.getApplicationIcon(pkg);
                apps.add(item);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return apps;
    }

    private void startAnimation() {
        bubbleView.start(DURATION);
        // Progress runs from 1 down to 0 over DURATION.
        ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f);
        anim.setDuration(DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cometView.updateProgress((Float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Background apps are killed only after the animation has played out.
                Logger.logInfo(TAG, "cleaned " + SystemHelper.killBackgroundApps());
                cleaned = true;
                if (frontAd != null) {
                    showAd();
                } else {
                    // With no ad yet, the page closes. An ad that loads later reaches showAd(),
                    // which returns because the activity is finishing.
                    finish();
                }
            }
        });
        anim.start();
    }

    private void showAd() {
        // The parent check keeps the same card from being added twice if both paths call this
        // method.
        if (isFinishing() || frontAd.getParent() != null) {
            return;
        }
        adContainer.addView(frontAd);
        frontAd.show();
        // The page closes when the ad's listener reports onAdReady.
        frontAd.setDXClickListener(new AdReadyListener() {
            @Override
            public void onAdReady() {
                finish();
            }
        });
    }
}
