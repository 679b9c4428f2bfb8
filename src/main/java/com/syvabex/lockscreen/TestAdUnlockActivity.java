/*
 * Demonstrates the ad-unlock flow for AdUnlockType.AUTO_KILL_APP on one card. While the feature is
 * locked, the action button shows a cached native ad in an AdUnlockDialog; while it is unlocked, a
 * switch toggles it through AdUnlockManager. refreshUnlockState re-reads both flags and picks the
 * visible control and switch image; it runs in onCreate and after each switch tap. An ad prefetch
 * starts in onCreate before the state is read.
 */
package com.syvabex.lockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.adunlock.AdUnlockDialog;
import com.duapps.adunlock.AdUnlockManager;
import com.duapps.adunlock.AdUnlockType;
import com.duapps.resultcard.EntranceType;
import com.locker.lockscreen.security.R;

/**
 * 该Demo用来展示DuAdUnlock接口的用法
 */
public class TestAdUnlockActivity extends Activity {
    private RelativeLayout cardContent;

    private ImageButton switchButton;

    private TextView actionButton;

    /**
     * Copy of AUTO_KILL_APP.isUnlocked(), updated only by refreshUnlockState.
     */
    private boolean unlockEnabled = false; // 解锁功能是否开启
    /**
     * Copy of isSwitchOn(); a switch tap sends its inverse to AdUnlockManager.
     */
    private boolean switchOn = false; // 开关状态

    /**
     * The dialog last created, kept so showAd opens no second one and onDestroy can dismiss it.
     */
    private Dialog adDialog;

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps do nothing once the feature is unlocked, when this button is also hidden.
            if (!unlockEnabled) {
                showAd();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_adunlock_card);

        cardContent = (RelativeLayout) findViewById(R.id.adunlock_card_content);
        switchButton = (ImageButton) findViewById(R.id.adunlock_switch);
        actionButton = (TextView) findViewById(R.id.ad_card_action_btn);

        AdUnlockManager.prefetchAd(this, EntranceType.INNER_MULTI);

        refreshUnlockState();

        actionButton.setOnClickListener(actionClickListener);

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enable = !switchOn;
                AdUnlockManager.setEnabled(TestAdUnlockActivity.this, AdUnlockType.AUTO_KILL_APP, enable);
                refreshUnlockState();
            }
        });
    }

    private void showAd() {
        // A new dialog opens only when none exists yet or the last one is no longer showing.
        if (adDialog == null || !adDialog.isShowing()) {
            // 从缓存中获取广告
            final NativeAd nativeAd = new DuNativeAd(this, EntranceType.INNER_SINGLE.getAdSid()).getCacheAd();
            if (nativeAd == null) {
                LogHelper.d("AdUnlock", "没有有效广告，跳转来自");
            } else {
                adDialog = new AdUnlockDialog(this, nativeAd, AdUnlockType.AUTO_KILL_APP, "card");
                // The listener captures this ad, so each dialog releases its own ad when
                // dismissed, including the dismiss in onDestroy.
                adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // 需要和创建的NativeAd对应，在onDismiss中unregisterView和destroy掉广告
                        nativeAd.unregisterView();
                        nativeAd.destroy();
                    }
                });
                adDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing runs the dialog's listener, which unregisters and destroys its ad.
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 刷新解锁卡片界面状态
     */
    private void refreshUnlockState() {
        unlockEnabled = AdUnlockType.AUTO_KILL_APP.isUnlocked();
        switchOn = AdUnlockType.AUTO_KILL_APP.isSwitchOn();

        // 刷新卡片显示
        if (unlockEnabled) {
            switchButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        } else {
            switchButton.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        }

        // The switch image follows switchOn even while the switch itself is hidden.
        if (switchOn) {
            switchButton.setBackgroundResource(R.drawable.ds_adunlock_card_switch_on);
        } else {
            switchButton.setBackgroundResource(R.drawable.ds_adunlock_card_switch_off);
        }
    }

}
