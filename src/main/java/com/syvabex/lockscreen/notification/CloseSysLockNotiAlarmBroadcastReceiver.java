/*
 * Handles the repeating alarm that nags about the system lock. On each "alarm_receiver" broadcast
 * it shows the ongoing notification if the keyguard is secure and fewer than five have been shown,
 * and it reschedules itself while the count stays under five. The count is kept in LockerPrefs, so
 * it carries over between alarms.
 */
package com.syvabex.lockscreen.notification;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.util.SystemHelper;

public class CloseSysLockNotiAlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("alarm_receiver".equals(action)) {
            int showCount = LockerPrefs.getNotifiShowCount();
            boolean isSecure = false;

            //Add this to check system passwordsetting if changed, only the setting has password,
            //showing the notification to close password.
            if (!SystemHelper.isLockSettingHidden(context)) {
                KeyguardManager keyguardManager = (KeyguardManager) context
                        .getSystemService(Context.KEYGUARD_SERVICE);
                // isKeyguardSecure is only available from Jelly Bean, so older devices are treated
                // as not secure.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    isSecure = keyguardManager.isKeyguardSecure();
                } else {
                    isSecure = false;
                }
            }

            // Example: with a count of 4 and a secure keyguard, the fifth notification is shown,
            // the count becomes 5 and no further alarm is scheduled; while the keyguard is not
            // secure the count stays unchanged, so the alarms keep coming.
            if (showCount < 5 && isSecure) {
                SysLockNotifier.showOngoingNotification(context);
                showCount++;
                LockerPrefs.setNotifiShowCount(showCount);
            }
            if (showCount < 5) {
                SysLockNotifier.scheduleAlarm();
            }
        }
    }

}
