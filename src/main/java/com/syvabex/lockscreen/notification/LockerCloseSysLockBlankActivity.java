/*
 * Opened from the system-lock notification: it cancels that notification and, if the lock settings
 * screen is reachable, opens it and reports the tap. Sixty seconds later it reports a second event
 * if the keyguard is no longer secure. The activity finishes immediately, so it shows no UI of its
 * own.
 */
package com.syvabex.lockscreen.notification;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.util.SystemHelper;

public class LockerCloseSysLockBlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysLockNotifier.cancelNotification(this);
        if (!SystemHelper.isLockSettingHidden(getApplicationContext())) {
            startActivity(SystemHelper.lockSettingIntent());
            StatsReporter.reportEventNumber("ncslk", "ncslc", 1);
            // Posted on the application handler and reading the application context, so the check
            // still runs after this activity has finished.
            LockerApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyguardManager keyguardManager = (KeyguardManager) LockerApp.appContext
                            .getSystemService(Context.KEYGUARD_SERVICE);
                    boolean isSecure = false;
                    // Before Jelly Bean the keyguard counts as not secure, so the follow-up event
                    // is reported there regardless of the actual setting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        isSecure = keyguardManager.isKeyguardSecure();
                    } else {
                        isSecure = false;
                    }

                    if (!isSecure) {
                        StatsReporter.reportEventNumber("ncslk", "ncslsu", 1);
                    }
                }
            }, 60000L);
        }
        finish();

    }
}
