// Stand-in for the emergency SDK's tip: visible until marked shown (kept in prefs); openTip opens
// nothing outside the app, it only counts.
package com.ftes.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class EmergencyManager {
    private static final EmergencyManager instance = new EmergencyManager();
    private SharedPreferences prefs;
    private boolean tipShown;
    public int opened;

    public static EmergencyManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        prefs = activity.getApplicationContext().getSharedPreferences("emergency", Context.MODE_PRIVATE);
        tipShown = prefs.getBoolean("tip_shown", false);
    }

    public boolean isTipVisible() {
        return !tipShown;
    }

    public void markTipShown() {
        tipShown = true;
        if (prefs != null) {
            prefs.edit().putBoolean("tip_shown", true).apply();
        }
    }

    public void openTip() {
        opened++;
    }
}
