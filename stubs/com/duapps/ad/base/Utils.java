// Stand-in for the DU ad network's network check (done for real through ConnectivityManager).
package com.duapps.ad.base;

import android.content.Context;

import com.duapps.util.NetworkUtil;

public class Utils {
    public static boolean checkNetWork(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
