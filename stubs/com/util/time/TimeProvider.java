// Stand-in for the outer-ads time source: time elapsed since it was first asked.
package com.util.time;

import android.os.SystemClock;

public class TimeProvider {
    private static TimeProvider instance;
    private final long start = SystemClock.elapsedRealtime();

    public static synchronized TimeProvider getInstance() {
        if (instance == null) {
            instance = new TimeProvider();
        }
        return instance;
    }

    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - start;
    }
}
