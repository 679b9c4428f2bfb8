// Stand-in for the DU SDK log helper: quiet unless debug is switched on.
package com.duapps.base;

import android.util.Log;

public class DuLog {
    public static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
