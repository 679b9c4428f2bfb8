/*
 * Exposes info, debug, warning, exception and formatted entry points; logFormatted only forwards
 * to logAtLevel at the platform DEBUG level, so format strings and arguments are accepted but
 * never formatted.
 */
package com.syvabex.lockscreen;

// All logging calls are no-ops.
public class Logger {

    public static void logInfo(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }

    public static void logException(String tag, Throwable ex) {
    }

    public static void logFormatted(String tag, String formatStr, Object... args) {
        logAtLevel(android.util.Log.DEBUG, tag, formatStr, args);
    }

    public static void logAtLevel(int level, String tag, String formatStr, Object... args) {
    }

}
