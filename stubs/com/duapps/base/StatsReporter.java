// Stand-in for the DU SDK stats reporter: events go to the in-memory list com.daldato.dxservice.core.b.events.
package com.duapps.base;

import android.content.Context;

import com.daldato.dxservice.core.b;

import org.json.JSONObject;

public class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance(Context context) {
        return instance;
    }

    public void report(String id, JSONObject json) {
        b.record(id, null, json);
    }
}
