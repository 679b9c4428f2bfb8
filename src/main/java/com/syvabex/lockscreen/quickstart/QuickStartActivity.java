/*
 * Hosts the quick-start settings screen, whose content and logic live in QuickStartSettingView;
 * the activity only supplies that view's callbacks. When the view asks for confirmation, the
 * activity stores the callback it is given and shows a managed dialog with cancel and continue
 * buttons, and continue runs the callback. Leaving through the view's back action or the system
 * back key shows a toast while the quick-start switch is on.
 */
package com.syvabex.lockscreen.quickstart;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.base.BaseStatusBarActivity;
import com.syvabex.lockscreen.util.ToastUtils;
import com.locker.lockscreen.security.R;

public class QuickStartActivity extends BaseStatusBarActivity implements View.OnClickListener, QuickStartSettingView.QuickStartCallback {

    private QuickStartSettingView presenter;
    private QuickStartSettingView.ConfirmCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new QuickStartSettingView(this);
        setContentView(presenter.getRootView());
    }

    @Override
    public void onBack() {
        finish();
        if (LockerPrefs.isQsSwitchOn()) {
            ToastUtils.showToast(LockerApp.appContext,
                    R.string.lk_qs_setting_close_toast);
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (LockerPrefs.isQsSwitchOn()) {
			ToastUtils.showToast(LockerApp.appContext,
					R.string.lk_qs_setting_close_toast);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the new-tip flag on every resume, not just the first.
        LockerPrefs.setSecSettingPageQsNewTip(true);
    }

    @Override
    public void showConfirmDialog(QuickStartSettingView.ConfirmCallback callback) {
        // Replaced on each request, so continue always runs the callback from the latest request.
        this.callback = callback;
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialog id 1 is built once here and reused by later showDialog(1) calls, which
        // keep the same click listeners.
        if (id == 1) {
            Dialog dialog = new Dialog(this, R.style.My_Intelligence_Dialog);
            dialog.setContentView(R.layout.lk_qs_switch_close_dialog);
            dialog.findViewById(R.id.lk_cancel).setOnClickListener(this);
            dialog.findViewById(R.id.lk_continue).setOnClickListener(this);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lk_cancel:
                dismissDialog(1);
                break;
            case R.id.lk_continue:
                dismissDialog(1);
                callback.onConfirm();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is created in onCreate, so it is non-null by the time this runs.
        presenter.unregister();
    }

}
