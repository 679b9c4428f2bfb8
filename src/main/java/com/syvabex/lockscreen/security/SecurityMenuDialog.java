/*
 * A bottom sheet with forget-password and cancel items. Tapping either item, or the root area,
 * dismisses the sheet. Only item taps report a code to the registered listener.
 */
package com.syvabex.lockscreen.security;

import android.view.Gravity;
import android.view.View;

import com.syvabex.lockscreen.ui.base.ActionSheetBase;
import com.locker.lockscreen.security.R;

public class SecurityMenuDialog extends ActionSheetBase implements View.OnClickListener {

    public static interface MenuActionListener {
        void onMenuItemSelected(int itemCode);
    }

    private MenuActionListener listener;

    @Override
    protected void onCreateContent() {
        super.onCreateContent();
        setContentView(R.layout.lk_security_page_menu);

        findViewById(R.id.item_cancel).setOnClickListener(this);
        findViewById(R.id.item_forget).setOnClickListener(this);
        findViewById(R.id.menu_root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    protected int getMenuGravity() {
        return Gravity.NO_GRAVITY;
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * The codes are 1 for forget, 2 for cancel, and 0 for any other view id. The sheet is
     * dismissed before the listener is called, and with no listener set, nothing is reported.
     */
    @Override
    public void onClick(View v) {
        int itemCode = 0;
        switch (v.getId()) {
            case R.id.item_cancel:
                itemCode = 2;
                break;
            case R.id.item_forget:
                itemCode = 1;
                break;

            default:
                break;
        }
        dismiss();
        if (listener != null) {
            listener.onMenuItemSelected(itemCode);

        }
    }
}
