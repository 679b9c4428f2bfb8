package com.syvabex.lockscreen.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.base.BaseActivity;
import com.syvabex.lockscreen.ui.DrawRing;
import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

/**
 * Shows a fake progress ring for about 2.5s, then opens the function guide.
 */
public class GuideCheckActivity extends BaseActivity {

    private DrawRing progressRing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.setStatusBarColor(GuideCheckActivity.this, 0xfff2f2f2);
        setContentView(R.layout.lk_guide_check_layout);
        StatsReporter.reportEventNumber("guidec", "gsus", 1);

        startProgress();

    }

    private void startProgress() {
        progressRing = (DrawRing) findViewById(R.id.drawring);

        // 250 steps of 10ms sleep, about 2.5s in total, after the ring appears 1s in.
        progressRing.setMaxProgress(250);
        progressRing.setProgress(0);

        progressRing.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressRing.setVisibility(View.VISIBLE);

                new Thread() {

                    @Override
                    public void run() {
                        for (int i = 0; i <= 250; i++) {
                            // Stops early if the activity is closing or being recreated (the new
                            // instance runs its own loop), so the next page is not started.
                            if (isFinishing() || isChangingConfigurations()) {
                                return;
                            }
                            progressRing.setProgressNotInUiThread(i);

                            try {
                                sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Started from the worker thread once the loop completes.
                        Intent intent = new Intent(GuideCheckActivity.this, FunctionGuideActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.welcome_anim_in, R.anim.welcome_anim_out);
                        finish();
                    }
                }.start();
            }
        }, 1000);

    }
}
