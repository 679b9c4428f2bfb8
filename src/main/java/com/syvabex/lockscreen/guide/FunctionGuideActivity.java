package com.syvabex.lockscreen.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.accessibility.AccessibilityGuide;
import com.syvabex.lockscreen.base.BaseActivity;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.notification.LockerCloseSysLockBlankActivity;
import com.syvabex.lockscreen.ui.GuideItemView;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;
import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding page listing the permissions to grant. In sys-lock mode it shows only the system lock
 * item.
 */
public class FunctionGuideActivity extends BaseActivity implements View.OnClickListener{
    private static final int INITIAL_DELAY = 500;
    private TextView openButton;
    private TextView skipButton;
    private TextView tipsText;

    private GuideItemView itemAccess;
    private GuideItemView itemNotification;
    private GuideItemView itemSysLock;

    private AccessibilityGuideManager guideHelper;
    private boolean doSysLock;
    private boolean sysLockOpened;
    /**
     * Order decides the staggered appearance: accessibility, then notification if the device
     * supports the listener, then sys lock.
     */
    private List<View> guideItems = new ArrayList<View>();

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FunctionGuideActivity.this.finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setStatusBarColor(this, 0xffe2615b);
        setContentView(R.layout.lk_function_guide_layout);

        // Read once here. updateActions reads the extra again on every resume.
        boolean doSysLock = getIntent() != null
          && getIntent().getBooleanExtra("EXTRAS_DO_SYS_LOCK", false);
        this.doSysLock = doSysLock;

        guideHelper = AccessibilityGuideManager.getInstance(this);

        itemAccess = (GuideItemView) findViewById(R.id.item_access);
        itemSysLock = (GuideItemView) findViewById(R.id.item_syslock);
        itemNotification = (GuideItemView) findViewById(R.id.item_noti);

        tipsText = (TextView) findViewById(R.id.lk_guide_tips);

        skipButton = (TextView) findViewById(R.id.skip_btn);
        skipButton.setOnClickListener(this);
        openButton = (TextView) findViewById(R.id.open_btn);

        if (!doSysLock) {
            guideItems.add(itemAccess);

            boolean notificationSupported = guideHelper.isNotificationListenerSupported();
            if (notificationSupported) {
                guideItems.add(itemNotification);
            }
        }

        if (!doSysLock) {
            StatsReporter.reportEventNumber("guidec", "ga1s", 1);
        }

        guideItems.add(itemSysLock);

        IntentFilter intentFilter = new IntentFilter("FINISH_GUIDE_ACTION");
        // Local broadcast lets other guide screens close this page. It is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, intentFilter);

        // Entry animation chain: ripple after 500ms, then lock icon and text, then tips and bottom
        // bar, then list items 100ms apart. For example, three items start at 0, 100 and 200ms.
        LockerApp.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((RippleBkgLinearLayout) findViewById(R.id.ripple_bkg)).startRipple();
                LockerApp.post(new Runnable() {

                    @Override
                    public void run() {
                        Animation appearLockIconAnimation = AnimationUtils.loadAnimation(LockerApp.appContext,
                                R.anim.guide_item_anim);
                        appearLockIconAnimation.setAnimationListener(new AnimationEndAdapter() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                Animation appearTextAnimation = AnimationUtils.loadAnimation(LockerApp.appContext,
                                        R.anim.guide_item_anim);
                                View tipsText = findViewById(R.id.lk_guide_tips);
                                tipsText.setVisibility(View.VISIBLE);
                                tipsText.startAnimation(appearTextAnimation);

                                View viewBottom = findViewById(R.id.view_bottom);
                                viewBottom.setVisibility(View.VISIBLE);
                                viewBottom.startAnimation(appearTextAnimation);

                                for (int i = 0; i < guideItems.size(); i++) {
                                    final int index = i;
                                    LockerApp.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // appearance animation for list item
                                            Animation itemAnimation = AnimationUtils.loadAnimation(LockerApp.appContext,
                                                    R.anim.guide_list_item_anim);
                                            guideItems.get(index).setVisibility(View.VISIBLE);
                                            guideItems.get(index).startAnimation(itemAnimation);
                                        }
                                    }, i * 100);

                                }
                            }
                        });

                        // Icon and text share one Animation instance, so its end listener drives
                        // the rest of the chain.
                        View lockIcon = findViewById(R.id.lock_icon);
                        lockIcon.setVisibility(View.VISIBLE);
                        lockIcon.startAnimation(appearLockIconAnimation);

                        View lockText = findViewById(R.id.lock_text);
                        lockText.setVisibility(View.VISIBLE);
                        lockText.startAnimation(appearLockIconAnimation);

                    }
                });
            }

        }, INITIAL_DELAY);
    }

    /**
     * Runs on every resume so the buttons reflect the current mode. The tip text shows the number
     * of guide items.
     */
    private void updateActions() {
        if (getIntent() != null
                && getIntent().getBooleanExtra("EXTRAS_DO_SYS_LOCK", false)) {
            ((TextView) findViewById(R.id.lock_text)).setText(R.string.lk_guide_title_2);
            itemAccess.setVisibility(View.GONE);
            itemNotification.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setText(R.string.lk_guide_skip);
            openButton.setVisibility(View.VISIBLE);
            openButton.setText(R.string.lk_guide_do_imme);
            openButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FunctionGuideActivity.this, LockerCloseSysLockBlankActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // The guide overlay is shown before the blank activity is started.
                    SyslockGuide.show(FunctionGuideActivity.this);
                    startActivity(intent);
                    sysLockOpened = true;
                    StatsReporter.reportEventNumber("guidec", "gdibc", 1);
                }
            });
        } else {
            skipButton.setVisibility(View.GONE);
            openButton.setText(getResources().getString(R.string.lk_guide_check_start));
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsReporter.reportEventNumber("guidec", "gpbc", 1);
                    // If accessibility is already on, a guide is shown directly; otherwise the
                    // user is sent to the settings screen.
                    if (guideHelper.isAccessibilityEnabled()) {
                        AccessibilityGuide.showDefaultGuide();
                    } else {
                        guideHelper.openAccessibilitySettings();
                    }
                }
            });
        }

        tipsText.setText(Html.fromHtml(getString(R.string.lk_guide_check_subtitle, String.valueOf(guideItems.size()))));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_btn:
                StatsReporter.reportEventNumber("guidec", "gsbc", 1);
                // Skipping clears the check-page flag before going to the main screen.
                LockerPrefs.clearCheckPageShown();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        OpenProtectionView.hide();
        updateActions();

        // In sys-lock mode, coming back from the system-lock settings moves on to the success page.
        if (doSysLock && sysLockOpened) {
            startActivity(new Intent(this, GuideSuccessActivity.class));
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        new GuideExitDialog(this).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
    }
}
