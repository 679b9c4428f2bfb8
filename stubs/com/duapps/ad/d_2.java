// Stand-in for the DU ad network's redirect-target record (package, app, version, signatures)
// given to DuAdNetwork.a(d_2).
package com.duapps.ad;

import android.content.pm.Signature;

public class d_2 {
    public final String pkg, app, versionName;
    public final int versionCode;
    public final Signature[] signatures;

    public d_2(String pkg, String app, String versionName, int versionCode, Signature[] signatures) {
        this.pkg = pkg;
        this.app = app;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.signatures = signatures;
    }
}
