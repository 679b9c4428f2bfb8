// Stand-in for the stats service's tracker: records what it is given.
package com.daldato.dxservice.stat;

import android.content.Context;

public class h {
    private static final h instance = new h();
    public boolean enabled, started;
    public String packagePattern;

    public static h a(Context context) {
        return instance;
    }

    public void a(boolean enable, String pattern) {
        enabled = enable;
        packagePattern = pattern;
    }

    public void a() {
        started = true;
    }
}
