/*
 * Routes package broadcasts by action to the ad network, AppManager and AdUnlockManager. The
 * package name is the scheme-specific part of the intent data, so package:com.example.app gives
 * com.example.app. EXTRA_REPLACING (false if absent) marks add and remove events that are part of
 * an update.
 */
package com.syvabex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvabex.lockscreen.util.AppManager;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.adunlock.AdUnlockManager;

import java.net.URI;

public class OnPackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without data are dropped, since there is no package name to read.
        if (intent.getDataString() == null) return;
        URI dataUri = URI.create(intent.getDataString());
        String packageName = dataUri.getSchemeSpecificPart();
        boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        String action = intent.getAction();
        // Only an added package reaches all three handlers; the other actions go to AppManager
        // alone.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            DuAdNetwork.onPackageAddReceived(context, intent);
            AppManager.onPackageAdded(packageName, isUpdate);
            AdUnlockManager.onPackageInstalled(context, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            AppManager.onPackageRemoved(packageName, isUpdate);
        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
            AppManager.onPackageRestarted(packageName);
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            // A data-clear is passed on as a change to that package.
            AppManager.onPackageChanged(packageName);
        }
    }
}
