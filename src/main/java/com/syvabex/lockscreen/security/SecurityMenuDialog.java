package com.syvabex.lockscreen.security;

import android.view.View;

import com.syvabex.lockscreen.ui.actionsheet.ActionSheetBase;
import com.locker.lockscreen.security.R;

public class SecurityMenuDialog extends ActionSheetBase implements View.OnClickListener {

    public static interface MenuActionListener {
        void onMenuItemSelected(int itemCode);
    }

    private MenuActionListener listener;

    @Override
    protected void setupViews() {
        super.setupViews();
        setContentLayout(R.layout.lk_security_page_menu);

        findView(R.id.item_cancel).setOnClickListener(this);
        findView(R.id.item_forget).setOnClickListener(this);
        findView(R.id.menu_root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    protected int getMenuGravity() {
        return 0;
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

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
        dismissSheet();
        if (listener != null) {
            listener.onMenuItemSelected(itemCode);

        }
    }
}
