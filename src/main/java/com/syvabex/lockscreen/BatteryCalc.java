package com.syvabex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

/**
 * Battery figures for the charging screen.
 */
public class BatteryCalc {
    // Seconds a percent takes when no rate has been seen yet.
    private static final int SECONDS_PER_PERCENT_AC = 72;
    private static final int SECONDS_PER_PERCENT_USB = 144;

    /**
     * -1 until the first reading, so no rate is measured from the first call alone.
     */
    private static int lastPercent = -1;
    private static long lastTime;
    private static int secondsPerPercent;

    /** Minutes of battery won by cleaning appCount background apps. */
    public static int getSuggestedCount(int appCount) {
        // Example: 12 apps give 24 minutes. 30 or more apps give the cap of 60.
        return Math.min(appCount * 2, 60);
    }

    /** Seconds until full, from the level and the charging rate seen between level changes. */
    public static int getBatteryTimeSeconds(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // A scale below 1 would divide by zero, so the level is taken as the percent. Example:
        // level 150, scale 200 gives 75.
        int percent = scale < 1 ? level : level * 100 / scale;
        long now = SystemClock.elapsedRealtime();
        synchronized (BatteryCalc.class) {
            if (lastPercent >= 0 && percent > lastPercent) {
                // Only a rise sets a rate. Example: 40% to 43% in 360 s gives 120 s a percent.
                // Under 1 s a percent rounds to 0, and the default rate is used.
                secondsPerPercent = (int) ((now - lastTime) / 1000 / (percent - lastPercent));
            }
            // A drop also moves the baseline, so the next rate is measured from it.
            if (percent != lastPercent) {
                lastPercent = percent;
                lastTime = now;
            }
            int rate = secondsPerPercent > 0 ? secondsPerPercent
                    : plugged == BatteryManager.BATTERY_PLUGGED_USB ? SECONDS_PER_PERCENT_USB : SECONDS_PER_PERCENT_AC;
            // Example: 75% at 120 s a percent gives 3000 s. 100% or more gives 0.
            return Math.max(0, 100 - percent) * rate;
        }
    }
}
