package com.syvabex.lockscreen.accessibility;

import android.content.Intent;
import android.provider.Settings;

import com.syvabex.lockscreen.LockerApp;

/**
 * Checks run before the user is sent to the accessibility settings.
 */
public class AccessibilityHelper {

    /**
     * True when some activity on the device handles the accessibility settings action.
     */
    public static boolean isAccessibilitySettingsAvailable() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Null means no activity resolves; startActivity would then throw
        // ActivityNotFoundException.
        return LockerApp.appContext.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
