/*
 * Prompts users who have a recovery account but no lock security to set one up.
 * shouldShowGuideDialog decides whether the prompt is due, launches it, and records the time and
 * count in prefs. The open button goes to type selection tagged with SETUP_FROM_DIALOG, which
 * later screens read back through EXTRA_SETUP_FROM.
 */
package com.syvabex.lockscreen.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvabex.lockscreen.LockScreenPwdTypeSelectActivity;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.locker.lockscreen.security.R;

public class SecurityGuideDialogActivity extends Activity {

    public static final String EXTRA_SETUP_FROM = "setup_from";
    public static final int SETUP_FROM_NONE = 0;
    public static final int SETUP_FROM_DIALOG = 3;

    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms is the minimum gap between two prompts.
     */
    private static final long interval = 4*60*60*1000;  // 4 hours

    /**
     * Besides returning a flag, this starts the activity when the checks pass. With a limit of
     * count < 2, stored counts 0 and 1 allow a prompt and 2 stops them, so it appears at most
     * twice. NEW_TASK is needed because the start uses the application context.
     */
    public static boolean shouldShowGuideDialog() {
        boolean shouldShow = false;
        if (PasswordManager.hasRecoveryAccount() && !PasswordManager.isSecurityEnabled()) {
            int showCount = LockerPrefs.getSecurityGuideDialogShowCount();
            if (showCount < 2 &&
                    System.currentTimeMillis() - LockerPrefs.getSecurityGuideDialogShowTime() >= interval) {
                Intent intent = new Intent(LockerApp.appContext, SecurityGuideDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LockerApp.appContext.startActivity(intent);
                LockerPrefs.markSecurityGuideDialogShowTime();
                LockerPrefs.setSecurityGuideDialogShowCount(showCount + 1);
                shouldShow = true;
            }
        }
        return shouldShow;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_guide_dialog);

        findViewById(R.id.lk_open_lock_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecurityGuideDialogActivity.this, LockScreenPwdTypeSelectActivity.class);
                intent.putExtra(EXTRA_SETUP_FROM, SETUP_FROM_DIALOG);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
