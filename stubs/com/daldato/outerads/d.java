// Stand-in for the outer-ads SDK's init entry (d.a().a(ctx), d.a().a(scene)): records what it is given.
package com.daldato.outerads;

import android.content.Context;

public class d {
    private static final d instance = new d();
    public Context context;
    public int scene;

    public static d a() {
        return instance;
    }

    public void a(Context ctx) {
        context = ctx;
    }

    public void a(int sceneCode) {
        scene = sceneCode;
    }
}
