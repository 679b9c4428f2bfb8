package com.syvabex.lockscreen;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the battery while it charges: one report each time the plug or the level changes.
 */
public class DataReporter {
    private static DataReporter instance;
    /**
     * -1 matches no real reading, so the first call always reports.
     */
    private int lastPlugged = -1;
    private int lastLevel = -1;

    /**
     * The context is not kept.
     */
    private DataReporter(Context context) {
    }

    public static synchronized DataReporter getInstance(Context context) {
        if (instance == null) {
            instance = new DataReporter(context);
        }
        return instance;
    }

    public synchronized void reportBattery(int plugged, int level, int scale, long elapsedRealtime, boolean full) {
        // Only plug and level are compared, so a change in scale or full alone is not reported.
        if (plugged == lastPlugged && level == lastLevel) {
            return;
        }
        lastPlugged = plugged;
        lastLevel = level;
        try {
            JSONObject json = new JSONObject();
            json.put("plugged", plugged);
            json.put("level", level);
            json.put("scale", scale);
            json.put("runtime", elapsedRealtime);
            json.put("full", full);
            StatsReporter.reportJson("battery", json);
        } catch (JSONException e) {
        }
    }
}
