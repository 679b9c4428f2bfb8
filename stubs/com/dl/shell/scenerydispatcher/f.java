// Stand-in for the scenery-dispatcher SDK's init (f.a(builder)): records the builder.
package com.dl.shell.scenerydispatcher;

import android.content.Context;

public class f {
    public static class a_2 {
        public final Context a;
        public String b, c;
        public boolean d;
        public int e;

        public a_2(Context context) {
            a = context;
        }
    }

    public static a_2 config;

    public static void a(a_2 builder) {
        config = builder;
    }
}
