/*
 * Handles install-referrer broadcasts. Two calls on the AppsFlyer singleton run for every
 * broadcast, one of them passing the token from TokenManager. Only the Play Store INSTALL_REFERRER
 * action goes on to read the "referrer" extra, flag non-organic installs, report the referrer and
 * store it in LockerPrefs.
 */
package com.syvabex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.daldato.DXStatService.stat.TokenManager;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppsFlyerLib.getInstance().a(false);
        AppsFlyerLib.getInstance().d(TokenManager.getToken(context));
        String action = intent.getAction();
        if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
            // Get referrer
            String referrer = intent.getStringExtra("referrer");
            // A null or empty referrer is neither reported nor saved.
            if (!TextUtils.isEmpty(referrer)) {
                // Only for non-organic user
                if (!referrer.toLowerCase().contains("utm_medium=organic")) {
                    LockerPrefs.onNonOrganicUser();
                }

                // Report to server
                StatsReporter.reportInstallReferrer(LockerApp.appContext, referrer);
                // Save referrer
                LockerPrefs.setReferrer(referrer);
            }
        }
    }
}
