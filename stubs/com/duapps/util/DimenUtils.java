// Stand-in for the DU SDK dimension helper: dp to px through the display density.
package com.duapps.util;

import android.content.Context;

public class DimenUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
