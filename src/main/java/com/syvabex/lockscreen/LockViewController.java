/*
 * Shows the lock screen's content inside a given container: a PIN or pattern view when a password
 * is set, and otherwise nothing or an occasional guide that invites the user to set one.
 * showLockView chooses the content and showView swaps it in, recording its type in lockType.
 * exitLock later reads lockType to decide whether leaving hides the lock screen or only logs an
 * event. A correct entry runs the action stored by setUnlockAction through runAfterHide, and back
 * switches to the lock page.
 */
package com.syvabex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvabex.lockscreen.security.PasswordManager;
import com.syvabex.lockscreen.security.SecFindPasswordActivity;
import com.syvabex.lockscreen.security.SecurityMenuDialog;
import com.syvabex.lockscreen.security.keyguard.ALockView;
import com.syvabex.lockscreen.security.keyguard.LockStrategy;
import com.syvabex.lockscreen.security.keyguard.LockViewStrategy;
import com.syvabex.lockscreen.security.keyguard.PatternLockView;
import com.syvabex.lockscreen.security.keyguard.PinLockView;
import com.syvabex.lockscreen.ui.DuMoreImageView;
import com.syvabex.lockscreen.ui.LockOpenGuideView;

public class LockViewController implements LockStrategy.LockStrategyListener {
    private ViewGroup container;
    /**
     * Type of the content now shown. It is -1 until showView first runs, 0 for no content, 1 for
     * PIN, 2 for pattern and 100 for the password guide.
     */
    private int lockType = -1;
    private ALockView lockView;
    private Context context;
    /**
     * Handed to runAfterHide on a correct entry; hideLockView clears it to null.
     */
    private Runnable unlockAction;

    LockViewController(ViewGroup container) {
        this.container = container;
        this.context = container.getContext();
    }


    public void exitLock() {

        // With no password content (-1 or 0), leaving hides the lock screen at once. With a PIN or
        // pattern (1 or 2), it only logs an event and the lock screen stays. The guide (100) does
        // nothing here.
        if (lockType == -1
                || lockType == 0) {

            //没有设置密码，直接隐藏锁屏
            LockScreenWindow.getInstance().hideLockScreen();
        } else if (lockType == 1 || lockType == 2) {

            StatsReporter.reportEventNumber("spac", "spas", 1);
        }
    }

    public void hideLockView() {
        // The pending action is dropped, so a later correct entry does not run it. The lock view
        // is reset but stays in the container for the next showLockView.
        setUnlockAction(null);

        if (lockView != null) {
            lockView.reset();
        }
    }

    public void showLockView() {
        if (PasswordManager.isSecurityEnabled()) {

            int type = PasswordManager.getSecurityType();
            // A view is built only when the stored type differs from what is shown, so repeated
            // calls with the same type keep the existing view. Only types 1 and 2 create a new
            // one.
            if (lockType != type) {
                switch (type) {
                    case 1:
                        lockView = new PinLockView(context);
                        break;
                    case 2:
                        lockView = new PatternLockView(context);
                        break;
                    default:
                        break;
                }

                if (lockView != null) {
                    // This controller is passed to the strategy as its LockStrategyListener, the
                    // interface whose onResult and onBackPressed it implements below.
                    lockView.setStrategy(new LockViewStrategy(this));
                    lockView.setShowBack(true);//显示返回
                }
                showView(type, lockView);
            }
        } else {
            // Without security, the container is emptied first, and the guide may then replace
            // that empty content.
            showView(0, null);

            showOpenGuide();
        }
    }


    /**
     * The guide appears only when no security is set, a recovery account exists, this is not the
     * first setup, it has been shown fewer than 3 times, and more than 24 hours (86,400,000 ms)
     * have passed since the last showing. For example, with count 2 and a last showing 25 hours
     * ago it appears, count becomes 3, and it never appears again.
     */
    private void showOpenGuide() {
        if (LockerPrefs.hasSecuritySet() || !PasswordManager.hasRecoveryAccount()) {
            return;
        }

        int count = LockerPrefs.getLockPwdGuideCount();
        if (LockerPrefs.isFirstSetup() || count >= 3
                || (System.currentTimeMillis() - LockerPrefs.getLockPwdGuideShowTime() <= 24 * 60 * 60 * 1000)) {

            return;
        }
        LockOpenGuideView view = new LockOpenGuideView(context);
        view.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the type-selection screen is launched with "setup_from" 1, the lock screen
                // hides and the guide is removed.
                Intent intent = new Intent(context, LockScreenPwdTypeSelectActivity.class);
                intent.putExtra("setup_from", 1);
                LockScreenWindow.getInstance().launchIntent(intent);
                LockScreenWindow.getInstance().hideLockScreen();
                showView(0, null);

                StatsReporter.reportEventNumber("sgwc", "sgwsc", 1);
            }
        });

        view.setCloseBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenWindow.getInstance().hideLockScreen();
                showView(0, null);

                StatsReporter.reportEventNumber("sgwc", "sgwcc", 1);
            }
        });

        showView(100, view);

        //更新次数
        count++;
        // Count and time are updated when the guide is displayed, not when it is clicked, so
        // closing or ignoring it still counts toward the limit.
        LockerPrefs.setLockPwdGuideCount(count);
        LockerPrefs.setLockPwdGuideShowTime(System.currentTimeMillis());
        StatsReporter.reportEventNumber("sgwc", "sgwc", 1);
    }

    /**
     * Replaces everything in the container with contentView, centred at its own size, and adds the
     * More button on top when security is on. A null view just empties it. lockType changes only
     * if the container exists.
     */
    private void showView(int type, View contentView) {
        if (container != null) {
            container.removeAllViews();

            if (contentView != null) {

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                container.addView(contentView, params);

                //右上角的更多按键
                if (PasswordManager.isSecurityEnabled()) {
                    addMoreButton();
                }
            }
            lockType = type;
        }
    }

    /**
     * 添加右上角的更多按键
     */
    private void addMoreButton() {
        // The button sits in the top-right corner; tapping it opens the security menu and logs an
        // event.
        DuMoreImageView moreView = new DuMoreImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        moreView.setLayoutParams(lp);

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityMenuDialog securityMenu = new SecurityMenuDialog();
                securityMenu.setListener(new SecurityMenuDialog.MenuActionListener() {
                    @Override
                    public void onMenuItemSelected(int what) {
                        switch (what) {
                            // Item 1 hides the lock screen first and then opens password recovery.
                            case 1:

                                // 进入忘记密码界面
                                LockScreenWindow.getInstance().hideLockScreen();
                                Intent forgetIntent = new Intent(LockerApp.appContext, SecFindPasswordActivity.class);
                                forgetIntent.putExtra("extra_relock", true);
                                forgetIntent.putExtra("setup_from", 1);
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the application context, not from an activity.
                                forgetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LockerApp.appContext.startActivity(forgetIntent);
                                break;

                            case 2:
                                // Item 2 opens the password screen with the current security type
                                // and strategy type 3. It hides the lock screen afterwards, the
                                // reverse order of item 1.
                                Intent cancelIntent = new Intent(LockerApp.appContext, LockScreenSetLockPwdActivity.class);
                                cancelIntent.putExtra("key_view_type", PasswordManager.getSecurityType());
                                cancelIntent.putExtra("key_strategy_type", 3);
                                cancelIntent.putExtra("extra_relock", true);
                                cancelIntent.putExtra("setup_from", 1);
                                cancelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LockerApp.appContext.startActivity(cancelIntent);

                                LockScreenWindow.getInstance().hideLockScreen();

                                break;

                        }
                    }
                });
                securityMenu.show();

                //统计
                StatsReporter.reportEventNumber("spac", "spamc", 1);
            }
        });
        container.addView(moreView);
    }

    @Override
    public void onResult(boolean isCorrect) {
        // Every attempt logs "spai" and then a success or failure event. Only a correct entry
        // passes unlockAction, possibly null, to runAfterHide.
        StatsReporter.reportEventNumber("spac", "spai", 1);
        if (isCorrect) {
            LockScreenWindow.getInstance().runAfterHide(unlockAction);
            StatsReporter.reportEventNumber("spac", "spais", 1);
        } else {
            StatsReporter.reportEventNumber("spac", "spaif", 1);
        }
    }

    @Override
    public void onBackPressed() {
        LockScreenWindow.getInstance().switchToLockPage();
    }


    public void setUnlockAction(Runnable action) {
        this.unlockAction = action;
    }
}
