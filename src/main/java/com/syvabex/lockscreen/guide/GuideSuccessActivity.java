/*
 * Shows a success screen, then moves on to MainActivity. Each resume clears the check-page flag,
 * hides the protection view and replays the animation. The icon fades in over one second. At 500
 * ms the background starts fading in while turning 10 degrees about its centre for one second,
 * after which MainActivity starts and this activity finishes.
 */
package com.syvabex.lockscreen.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.base.BaseActivity;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;
import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

public class GuideSuccessActivity extends BaseActivity {

    private View iconView;
    private View bkgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setStatusBarColor(this, 0xFF2CB248);
        setContentView(R.layout.activity_guide_success);
        iconView = findViewById(R.id.iv_icon);
        bkgView = findViewById(R.id.iv_bkg);
        // Reported once per creation, while the onResume work repeats on every return.
        StatsReporter.reportEventNumber("guidec", "ggas", 1);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LockerPrefs.clearCheckPageShown();
        OpenProtectionView.hide();
        playAnimations();
    }

    private void playAnimations(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(1000);
        // Shown just before animating, so it appears through the fade and not all at once.
        iconView.setVisibility(View.VISIBLE);
        iconView.startAnimation(alphaAnimation);


        LockerApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(rotateAnimation);
                set.addAnimation(alphaAnimation);
                // Fill-after keeps the final opacity and rotation, so the background does not snap
                // back before the next screen opens.
                set.setFillAfter(true);
                set.setDuration(1000);
                set.setAnimationListener(new AnimationEndAdapter(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        // Finishing after the start means Back from MainActivity does not come
                        // here. MainActivity opens about 1.5 s after the resume.
                        startActivity(new Intent(GuideSuccessActivity.this, MainActivity.class));
                        finish();
                    }
                });
                bkgView.setVisibility(View.VISIBLE);
                bkgView.startAnimation(set);
            }
        }, 500);
    }
}
