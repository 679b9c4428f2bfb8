// Stand-in for the AppsFlyer SDK under its short name (f.a() = AppsFlyerLib.getInstance()).
package com.appsflyer;

public class f {
    public static AppsFlyerLib a() {
        return AppsFlyerLib.getInstance();
    }
}
