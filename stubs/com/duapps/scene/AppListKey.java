// Stand-in for the scene SDK's app-list key and its context (the one given at scene init).
package com.duapps.scene;

import android.content.Context;

public class AppListKey {
    private static final AppListKey DEFAULT = new AppListKey();

    public static AppListKey getDefault() {
        return DEFAULT;
    }

    public static Context getContext() {
        return a_2.config == null ? null : a_2.config.a;
    }
}
