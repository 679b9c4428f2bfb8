package com.syvabex.lockscreen.ui.base;

import android.view.Gravity;

/**
 * A dialog shown over the lock screen: its content centred on a dimmed window.
 */
public class CommonDialog extends ActionSheetBase {

    public CommonDialog() {
        // A 60% black background dims everything under the dialog.
        getRootView().setBackgroundColor(0x99000000);
    }

    /**
     * Runs once, on the first show.
     */
    protected void onCreate() {
    }

    @Override
    protected void onCreateContent() {
        onCreate();
    }

    public void close() {
        dismiss();
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    protected int getMenuGravity() {
        return Gravity.CENTER;
    }
}
