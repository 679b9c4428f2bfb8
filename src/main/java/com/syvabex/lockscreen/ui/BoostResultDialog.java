/*
 * Shows the result of a background boost as a card with a freed-size text, a saved-time text, a
 * close button and a button that leads to the store page. The setters only format strings into
 * fields, and onCreate copies those fields into the views, so values set after onCreate has run
 * are not shown.
 */
package com.syvabex.lockscreen.ui;

import android.view.View;
import android.widget.TextView;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.ui.base.CommonDialog;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

import java.util.Locale;

/**
 * 显示 bgboost 后的结果
 */
public class BoostResultDialog extends CommonDialog {
    private String freeSizeText;
    private String saveTimeText;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.lk_view_bgboost_result_card);
        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        findViewById(R.id.bt_go_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is recorded before the dialog closes, whether or not a store or
                // browser is found.
                LockerPrefs.setLockSaveToGooglePlayClicked(true);
                close();
                // The store page is opened only if the com.android.vending package or some browser
                // exists, and only after the lock screen is unlocked.
                if (SystemHelper.isPackageInstalled("com.android.vending") || SystemHelper.hasBrowser(LockerApp.appContext.getApplicationContext())) {
                    LockScreenWindow.getInstance().runAfterUnlock(new Runnable() {
                        @Override
                        public void run() {
                            SystemHelper.openStorePage();
                        }
                    });
                }
            }
        });
        ((TextView)findViewById(R.id.tv_free_size)).setText(freeSizeText);
        ((TextView)findViewById(R.id.tv_save_time)).setText(saveTimeText);
    }

    public void setFreeSize(long freeSize) {
        // The thresholds are strict, so exactly 1048576 falls to the next branch and reads
        // 1024.00M, while 3145728 reads 3.00G.
        if (freeSize > 1024L * 1024) {
            freeSizeText = formatText("%.2fG", freeSize / 1024.0f / 1024);
        } else if (freeSize > 1024) {
            freeSizeText = formatText("%.2fM", freeSize / 1024.0f);
        } else {
            // Values of 1024 and below keep their own number, so 512 becomes 512.00K.
            freeSizeText = formatText("%.2fK", (float) freeSize);
        }
    }

    public void setSaveTime(long time) {
        this.saveTimeText = getContext().getString(R.string.lk_bgboost_dialog_save_time_value, String.valueOf(time));
    }

    private String formatText(String format, Object ... args) {
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.ENGLISH, format, args);
    }
}
