// Stand-in for the scene SDK's init (a_2.a(builder)): records the builder; its context serves AppListKey.getContext().
package com.duapps.scene;

import android.content.Context;

public class a_2 {
    public static class a_3 {
        public final Context a;
        public boolean b;
        public String c;
        public int d, e, f, g_3, h, i, j, k, l;

        public a_3(Context context) {
            a = context;
        }
    }

    public static a_3 config;

    public static void a(a_3 builder) {
        config = builder;
    }
}
