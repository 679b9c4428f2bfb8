// Stand-in for the DU SDK ad impression tracker; nothing is sent, so it only keeps a count.
package com.duapps.util;

import android.view.View;

public class AdViewTracker {
    public static int tracked;

    public static void track(View view) {
        tracked++;
    }
}
