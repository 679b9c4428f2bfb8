// Stand-in for the DU ad network's init entry: records what it is given and starts the network's
// keep-alive (its com.duapps.ad.services copy in src/main).
package com.duapps.ad.base;

import android.content.Context;
import android.content.Intent;

import com.duapps.ad.d_2;
import com.duapps.ad.services.KeepAlive;

public class DuAdNetwork {
    public static d_2 target;
    public static Context context;
    public static String config;
    public static String environment;
    public static Intent lastPackageAdded;

    public static void a(d_2 redirectTarget) {
        target = redirectTarget;
    }

    public static void init(Context ctx, String adConfig) {
        context = ctx;
        config = adConfig;
        KeepAlive.start(ctx);
    }

    public static void setEnvironment(String env) {
        environment = env;
    }

    public static void onPackageAddReceived(Context ctx, Intent intent) {
        lastPackageAdded = intent;
    }
}
