// Stand-in for the Facebook SDK start (j.a(ctx)): records the context.
package com.facebook;

import android.content.Context;

public class j {
    public static Context context;

    public static void a(Context ctx) {
        context = ctx;
    }
}
