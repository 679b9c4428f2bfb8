package com.syvabex.lockscreen.datausage;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.Logger;
import com.syvabex.lockscreen.toggle.ToggleCommand;

/**
 * Switches the panel's radio toggles. Newer systems refuse apps the Wi-Fi switch; when the state
 * has not moved a second later, the system's Wi-Fi panel opens instead.
 */
public class DataUsageHelper {

    public static void openOrToggleDataUsage(Context context, final ToggleCommand cmd, final String tag) {
        // Read before the switch, so the delayed check compares against the intended state.
        final boolean target = !cmd.isEnabled();
        toggleDataUsage(context, cmd, tag);
        LockerApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The state is checked once, one second after the request; no retry follows.
                if (cmd.isEnabled() != target) {
                    Logger.logInfo(tag, "switch refused, opening the settings panel");
                    // Android 10 (Q) and later get the Wi-Fi panel; older versions get the full
                    // Wi-Fi settings page.
                    LockScreenWindow.getInstance().launchIntent(new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            ? Settings.Panel.ACTION_WIFI : Settings.ACTION_WIFI_SETTINGS));
                }
            }
        }, 1000);
    }

    public static void toggleDataUsage(Context context, ToggleCommand cmd, String tag) {
        boolean enable = !cmd.isEnabled();
        Logger.logInfo(tag, "switch to " + enable);
        cmd.setEnabled(enable);
    }
}
