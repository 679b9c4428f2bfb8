// Stand-in for Facebook's deferred app-link data: the fetch records the app id and calls back
// with no link (null data), as for an install that came without one.
package com.facebook.b;

import android.content.Context;
import android.net.Uri;

public class a_2 {
    public interface a_3 {
        void a(a_2 data);
    }

    public static String appId;

    public static void a(Context context, String facebookAppId, a_3 callback) {
        appId = facebookAppId;
        callback.a(null);
    }

    public Uri a() {
        return null;
    }
}
