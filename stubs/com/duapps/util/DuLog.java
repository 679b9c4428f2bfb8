// Stand-in for the DU SDK log helper (util package); hands on to com.duapps.base.DuLog.
package com.duapps.util;

public class DuLog {
    public static boolean isDebug() {
        return com.duapps.base.DuLog.isDebug();
    }

    public static void debug(String tag, String msg) {
        com.duapps.base.DuLog.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        com.duapps.base.DuLog.i(tag, msg);
    }
}
