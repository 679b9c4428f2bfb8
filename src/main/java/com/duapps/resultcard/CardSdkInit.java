package com.duapps.resultcard;

import android.content.Context;
import android.content.pm.PackageManager;

import com.duapps.adunlock.AdUnlockManager;

/**
 * One-time set-up of the result cards: after an app update, features unlocked but never
 * activated are locked again.
 */
public class CardSdkInit {
    private static boolean inited;

    public static synchronized void init(Context context) {
        if (inited) {
            return;
        }
        // Set before the work, so any later call returns at once even if the version lookup fails.
        inited = true;
        // Stays 0 if the package can't be found. A stored code other than 0 then still triggers a
        // reset.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (AdUnlockManager.getVersionCode(context) != versionCode) {
            AdUnlockManager.resetLockedFeatures(context);
            // Stored after the reset, so the reset runs once for each new version code.
            AdUnlockManager.setVersionCode(context, versionCode);
        }
    }
}
