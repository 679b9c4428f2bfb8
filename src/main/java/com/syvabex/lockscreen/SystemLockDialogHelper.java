/*
 * Decides, on each showIfDue call, which inner dialog the lock screen's slide view carries: a
 * system-lock prompt when a secure keyguard is set and lock settings are not hidden, then a
 * wallpaper prompt, then none. Progress lives in LockerPrefs flags and a stored first-show time,
 * while the wallpaper show time is held only in this instance. Each phase waits four hours
 * (14,400,000 ms) before moving on. Once the flow is marked completed, later helpers never receive
 * a slide view and do nothing.
 */
package com.syvabex.lockscreen;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvabex.lockscreen.guide.SyslockGuide;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.notification.LockerCloseSysLockBlankActivity;
import com.syvabex.lockscreen.ui.HealthChargeSlideView;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

class SystemLockDialogHelper {

    private long firstShownAt;
    /**
     * Starts at 0 in a new helper and is reset to 0 by dismissDialog; either lets the next
     * showIfDue complete the flow at once.
     */
    private long lastShownAt;
    private boolean skipDialog;
    private HealthChargeSlideView slideView;

    SystemLockDialogHelper(HealthChargeSlideView slideView) {
        skipDialog = LockerPrefs.isInnerDialogShowCompleted();
        if (!skipDialog) {
            this.slideView = slideView;
        }
    }

    void showIfDue() {
        // && binds tighter than ||, so this returns when there is no slide view, or when the flow
        // is done, the keyguard is not secure and lock settings are hidden.
        if (slideView == null || skipDialog && !SystemHelper.isKeyguardSecure() && SystemHelper.isLockSettingHidden(LockerApp.appContext)) {
            return;
        }
        if (SystemHelper.isKeyguardSecure() && !SystemHelper.isLockSettingHidden(LockerApp.appContext)) {
            // Attaches the system-lock dialog on every call until its shown flag is set, but
            // records the first-show time only once.
            if (!LockerPrefs.isSystemLockInnerDialogShown()) {
                if (slideView != null) {
                    slideView.setInnerDialog(buildSystemLockDialog());
                }
                long firstShownAt = LockerPrefs.getSystemLockInnerDialogShowTime();
                if (firstShownAt == 0) {
                    LockerPrefs.markSystemLockInnerDialogShowTime();
                }
            }
            long firstShownAt = LockerPrefs.getSystemLockInnerDialogShowTime();
            // Within four hours of the first show this returns, so the wallpaper step waits; after
            // that the shown flag is set and the same call goes on to the wallpaper step.
            if (System.currentTimeMillis() - firstShownAt < 4 * 60 * 60 * 1000) {
                return;
            } else {
                LockerPrefs.markSystemLockInnerDialogShown();
            }
        }

        // Once the wallpaper has been shown, any attached dialog is cleared and the check below
        // goes to the completion branch.
        if (LockerPrefs.isWallpaperShown()) {
            dismissDialog();
        }
        // Shows the wallpaper dialog at most once, since its shown flag is persisted right after.
        if (!LockerPrefs.isWallpaperInnerDialogShown() && !LockerPrefs.isWallpaperShown()) {
            if (slideView != null) {
                slideView.setInnerDialog(buildWallpaperDialog());
            }
            StatsReporter.reportEventNumber("kwgc", "wgs", 1);
            this.lastShownAt = System.currentTimeMillis();
            LockerPrefs.markWallpaperInnerDialogShown();
        } else {
            // Mark the inner dialog flow completed once 4 hours have passed since the last show.
            long now = System.currentTimeMillis();
            // Example: a helper created after a restart has lastShownAt 0, so now - 0 exceeds
            // 14,400,000 and the flow completes on its first call; the same happens after the
            // cancel button resets it.
            if (now - lastShownAt >= 4 * 60 * 60 * 1000) {
                LockerPrefs.markInnerDialogShowCompleted();
                skipDialog = true;
                dismissDialog();
            }
        }
    }

    private View buildSystemLockDialog() {
        return buildDialogView(R.id.iv_icon, R.string.lk_inner_dialog_system_lock_msg,
                R.string.lk_inner_dialog_system_bt_upgrade, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK and the dialog body share this listener, so only the view id tells
                        // the two taps apart for stats.
                        if (v.getId() == R.id.bt_ok) {
                            // mark positive clicked.
                            StatsReporter.reportEventNumber("kcsgc", "csggbc", 1);
                        } else {
                            // mark dialog area clicked.
                            StatsReporter.reportEventNumber("kcsgc", "csgcc", 1);
                        }
                        Intent intent = new Intent(LockerApp.appContext, LockerCloseSysLockBlankActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LockScreenWindow.getInstance().launchIntent(intent);
                        // The system-lock dialog stays attached after this; only showIfDue
                        // replacing or clearing it, or the cancel button, removes it.
                        SyslockGuide.show(LockerApp.appContext);
                    }
                });
    }

    private View buildWallpaperDialog() {
        return buildDialogView(R.id.iv_wallpaper_poster, R.string.lk_inner_dialog_wallpaper,
                R.string.lk_inner_dialog_wallpaper_bt_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.bt_ok) {
                            // mark positive clicked.
                            StatsReporter.reportEventNumber("kwgc", "wggbc", 1);
                        } else {
                            // mark dialog area clicked.
                            StatsReporter.reportEventNumber("kwgc", "wgcc", 1);
                        }
                        Intent intent = new Intent(LockerApp.appContext, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LockScreenWindow.getInstance().launchIntent(intent);
                        // Unlike the system-lock dialog, this one closes itself after launching.
                        dismissDialog();
                    }
                });
    }

    private View buildDialogView(int imgId, final int msgId, int btnText,
                                 View.OnClickListener okClickListener) {
        // Both dialogs share one layout; only the image view passed in is made visible, and the
        // message and button text are filled in.
        View dialogView = LayoutInflater.from(LockerApp.appContext).inflate(R.layout.lk_system_lock_inner_dialog, null);
        dialogView.findViewById(imgId).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.tv_msg)).setText(msgId);
        TextView okButton = (TextView) dialogView.findViewById(R.id.bt_ok);
        okButton.setText(btnText);
        okButton.setOnClickListener(okClickListener);
        // The same listener on the root makes a tap on any part of the dialog that does not handle
        // its own click act like OK.
        dialogView.setOnClickListener(okClickListener);
        View cancelButton = dialogView.findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mark cancel clicked.
                if (msgId == R.string.lk_inner_dialog_system_lock_msg) {
                    StatsReporter.reportEventNumber("kcsgc", "csgcbc", 1);
                } else {
                    StatsReporter.reportEventNumber("kwgc", "wgcbc", 1);
                }
                dismissDialog();
            }
        });
        return dialogView;
    }

    private void dismissDialog() {
        // Does nothing without a slide view, so the timers are reset only while the helper is
        // active.
        if (slideView != null) {
            slideView.setInnerDialog(null);
            firstShownAt = 0;
            lastShownAt = 0;
        }
    }
}
