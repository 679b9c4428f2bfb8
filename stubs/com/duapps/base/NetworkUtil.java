// Stand-in for the DU SDK network helper (base package); hands on to com.duapps.util.NetworkUtil.
package com.duapps.base;

import android.content.Context;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        return com.duapps.util.NetworkUtil.isNetworkAvailable(context);
    }
}
