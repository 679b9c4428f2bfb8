/*
 * Reports a named stats event whose only parameter, safrom, carries the setup origin code. A
 * JSONException is dropped and nothing is reported.
 */
package com.syvabex.lockscreen.security;

import com.syvabex.lockscreen.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityEventLogger {

    public static void sendEvent(String event, int setupFrom) {
        try {
            JSONObject params = new JSONObject();
            params.put("safrom", setupFrom);
            StatsReporter.reportJson(event, params);
        } catch (JSONException e) {
        }
    }
}
