// Stand-in for the DU ad network's new-install flag holder (a_2.a(ctx).a(isNewInstall)): records it.
package com.duapps.ad.e.a;

import android.content.Context;

public class a_2 {
    private static final a_2 instance = new a_2();
    public boolean newInstall;

    public static a_2 a(Context context) {
        return instance;
    }

    public void a(boolean isNewInstall) {
        newInstall = isNewInstall;
    }
}
