// Stand-in for the stats service (dxservice): keeps every reported event in memory, in order,
// in b.events for a run or test to read; nothing is sent. The other analytics stand-ins
// (com.duapps.base/util StatsReporter) record here too.
package com.daldato.dxservice.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b {
    public static final class Event {
        public final String id, key;
        /** A String, Number or JSONObject. */
        public final Object value;

        Event(String id, String key, Object value) {
            this.id = id;
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return id + "/" + key + "=" + value;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static final b instance = new b();

    public static void record(String id, String key, Object value) {
        events.add(new Event(id, key, value));
    }

    public static b a(Context context) {
        return instance;
    }

    /** Flush of a report type: nothing to send. */
    public void a(int type) {
    }

    /** Send pending: nothing to send. */
    public void a() {
    }

    /** Flush queue: nothing to send. */
    public void b() {
    }

    public void a(String id, int priority, int count, int type, Object value) {
        record(id, null, value);
    }

    public void a(String id, String key, Number value) {
        record(id, key, value);
    }
}
