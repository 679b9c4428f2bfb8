/*
 * Counts lock-screen shows and dismissals over a 24-hour window and reports both counts once as
 * the l24sc event. init must run first: it starts the window when no start time is stored, or
 * reports at once if the window has already passed. The reported flag is cached in memory and
 * persisted, so nothing is counted after the report.
 */
package com.syvabex.lockscreen;

import org.json.JSONException;
import org.json.JSONObject;

public class LockDailyReporter {

    private static boolean reported;

    public static void init() {
        reported = LockerPrefs.hasLocker24Reported();
        if (!reported) {
            long locker24Time = LockerPrefs.getLocker24Time();
            if (locker24Time == 0) {
                LockerPrefs.markLocker24Time();
            } else {
                reportIfDue();
            }
        }
    }

    public static void onLockShown() {
        // Checking first means the call that crosses the deadline is reported but not itself
        // counted.
        reportIfDue();
        if (!reported) {
            LockerPrefs.incrementLocker24ShowTime();
        }
    }

    public static void onLockDismissed() {
        reportIfDue();
        if (!reported) {
            LockerPrefs.incrementLocker24ScreenOnTime();
        }
    }

    private static void reportIfDue() {
        if (!reported) {
            long now = System.currentTimeMillis();
            long locker24Time = LockerPrefs.getLocker24Time();
            // Strictly more than 86,400,000 ms must have passed since the stored start time.
            if (now - locker24Time > 24 * 60 * 60 * 1000) {
                // mark locker 24 hours info.
                try {
                    JSONObject l24Json = new JSONObject();
                    l24Json.put("l24ls", LockerPrefs.getLocker24ShowTime());
                    l24Json.put("l24so", LockerPrefs.getLocker24ScreenOnTime());
                    StatsReporter.reportJson("l24sc", l24Json);
                } catch (JSONException e) {
                }
                // Set even when building the JSON failed, so the report is attempted only once.
                reported = true;
                LockerPrefs.markLocker24Reported();
            }
        }
    }
}
