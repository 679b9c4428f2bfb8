// Stand-in for the DU SDK stats reporter (util package): events go to the in-memory list
// com.daldato.dxservice.core.b.events.
package com.duapps.util;

import android.content.Context;

import com.daldato.dxservice.core.b;

import org.json.JSONObject;

public class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance(Context context) {
        return instance;
    }

    public void reportValue(int value) {
        b.record(null, null, value);
    }

    public void reportEvent(String id, JSONObject json) {
        b.record(id, null, json);
    }
}
