// Stand-in for an attribution SDK started with (context, flag) and told the time since install: records both.
package com.a.a;

import android.content.Context;

public class b {
    private static final b instance = new b();
    public boolean flag;
    public long sinceInstallMs;

    public static b a() {
        return instance;
    }

    public void a(Context context, boolean value) {
        flag = value;
    }

    public void a(long millisSinceInstall) {
        sinceInstallMs = millisSinceInstall;
    }
}
