// Stand-in for the outer-ads SDK's init entry (d.a().a(ctx), d.a().a(scene)): records what it is given
// and starts the SDK's notification ad (its library copy in src/main).
package com.daldato.outerads;

import android.content.Context;

import com.daldato.outerads.ad.notification.NotificationAdScheduler;

public class d {
    private static final d instance = new d();
    public Context context;
    public int scene;

    public static d a() {
        return instance;
    }

    public void a(Context ctx) {
        context = ctx;
        NotificationAdScheduler.getInstance().start(ctx);
    }

    public void a(int sceneCode) {
        scene = sceneCode;
    }
}
