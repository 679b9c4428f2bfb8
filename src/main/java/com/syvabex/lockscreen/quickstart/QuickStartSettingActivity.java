/*
 * Hosts the quick-start settings page in an action sheet: it builds a QuickStartSettingView with
 * itself as the callback, dismisses on back, and shows the confirmation dialog the view asks for
 * before the switch is turned off. On destroy it removes the view's app-change listener, then
 * shows a toast if the switch is still on.
 */
package com.syvabex.lockscreen.quickstart;

import android.view.View;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.ui.base.ActionSheetBase;
import com.syvabex.lockscreen.ui.base.CommonDialog;
import com.syvabex.lockscreen.util.ToastUtils;
import com.locker.lockscreen.security.R;

public class QuickStartSettingActivity extends ActionSheetBase implements View.OnClickListener,
        QuickStartSettingView.QuickStartCallback {

    private QuickStartSettingView settingView;

    private CommonDialog dialog;

    /**
     * Held from showConfirmDialog until the continue button runs it; each new dialog replaces both
     * it and the dialog field.
     */
    private QuickStartSettingView.ConfirmCallback confirmCallback;

    @Override
    protected void onCreateContent() {
        settingView = new QuickStartSettingView(this);
        setContentView(settingView.getRootView());
    }

    @Override
    public void onBack() {
        dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LockerPrefs.setSecSettingPageQsNewTip(true);
    }

    @Override
    public void showConfirmDialog(QuickStartSettingView.ConfirmCallback l) {
        confirmCallback = l;
        dialog = new CommonDialog();
        dialog.setContentView(R.layout.lk_qs_switch_close_dialog);
        dialog.findViewById(R.id.lk_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.lk_continue).setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lk_cancel: {
                // Cancel only closes the dialog, so the switch, which the view has already forced
                // back to checked, stays on.
                dialog.close();
                break;
            }
            case R.id.lk_continue: {
                dialog.close();
                confirmCallback.onConfirm();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingView.unregister();
        if (LockerPrefs.isQsSwitchOn()) {
            ToastUtils.showToast(LockerApp.appContext, R.string.lk_qs_setting_close_toast);
        }
    }
}
