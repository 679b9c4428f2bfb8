package com.syvabex.lockscreen.accessibility;

import com.syvabex.lockscreen.guide.AccessGuide;
import com.syvabex.lockscreen.guide.OpenProtectionView;

/**
 * The guide's step once accessibility is on: the settings overlay goes and OpenProtectionView
 * shows the protection progress, then opens the next page.
 */
public class AccessibilityGuide {

    /**
     * Called when the settings already show the service enabled.
     */
    public static void showDefaultGuide() {
        // Forced, so it runs even before onServiceConnected has set the running flag.
        showGuide(true);
    }

    /**
     * Unless forced, does nothing while the service is not connected.
     */
    public static void showGuide(boolean force) {
        // With force false, this depends on LockerAccessibilityService setting running before it
        // calls here.
        if (force || LockerAccessibilityService.isServiceRunning()) {
            AccessGuide.dismiss();
            OpenProtectionView.show();
        }
    }
}
