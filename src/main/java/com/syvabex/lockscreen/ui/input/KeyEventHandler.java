package com.syvabex.lockscreen.ui.input;

import android.view.KeyEvent;
import android.view.View;

import com.syvabex.lockscreen.ui.base.ActionSheetBase;

/**
 * Keys pressed on the lock window: back goes to the page shown on it, and is kept from the
 * system while the lock is shown.
 */
public class KeyEventHandler {
    private static KeyEventHandler instance;
    private boolean lockShown;

    public static synchronized KeyEventHandler getInstance() {
        if (instance == null) {
            instance = new KeyEventHandler();
        }
        return instance;
    }

    /**
     * Hiding the lock closes every page shown on it.
     */
    public void setLockShown(boolean shown) {
        lockShown = shown;
        if (!shown) {
            ActionSheetBase.dismissAll();
        }
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys, and back while the lock is hidden, go on to the system.
        if (!lockShown || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Both down and up are consumed, but the back action runs only on up, so one press acts
        // once. Back is kept even when no page is shown.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            ActionSheetBase.dispatchBackPressed();
        }
        return true;
    }
}
