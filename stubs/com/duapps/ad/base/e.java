// Stand-in for the DU ad network's advertising-id lookup; no Google Play services here, so no id.
package com.duapps.ad.base;

import android.content.Context;

public class e {
    public static String a(Context context) {
        return null;
    }
}
