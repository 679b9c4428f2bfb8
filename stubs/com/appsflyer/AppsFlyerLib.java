// Stand-in for the AppsFlyer attribution SDK: records what it is given, sends nothing.
package com.appsflyer;

import android.app.Application;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public boolean flag;
    public String imei, androidId, token, devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void a(boolean value) {
        flag = value;
    }

    public void a(String deviceImei) {
        imei = deviceImei;
    }

    public void b(String id) {
        androidId = id;
    }

    public void d(String userToken) {
        token = userToken;
    }

    /**
     * Only stores the key; AppsFlyer starts reporting here.
     */
    public void startTracking(Application application, String key) {
        devKey = key;
    }
}
