// Stand-in for the outer-ads SDK's full-screen ad: shows nothing, records the activity it was started from.
package com.daldato.outerads.ad.fullscreen;

import android.app.Activity;

public class FullScreenAdController {
    private static final FullScreenAdController instance = new FullScreenAdController();
    public String startedFrom;

    public static FullScreenAdController getInstance() {
        return instance;
    }

    public void start(Activity activity) {
        startedFrom = activity.getClass().getName();
    }
}
