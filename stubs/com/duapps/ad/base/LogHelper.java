// Stand-in for the DU ad network's log switch: logs only once enabled.
package com.duapps.ad.base;

import android.util.Log;

public class LogHelper {
    public static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }
}
