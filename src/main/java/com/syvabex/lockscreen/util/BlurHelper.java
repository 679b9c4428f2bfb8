/*
 * Checks that a bitmap can be blurred in place (not null or recycled, mutable, ARGB_8888) and then
 * blurs it natively with the given radius, throwing RuntimeException on the first check that
 * fails.
 */
package com.syvabex.lockscreen.util;

import android.graphics.Bitmap;

import com.syvabex.lockscreen.BlurNative;

public class BlurHelper {

    public static void applyBlur(Bitmap bmp, int radius) {
        if (bmp == null || bmp.isRecycled()) {
            throw new RuntimeException("Bad bitmap: " + bmp + " is recycled.");
        }
        if (!bmp.isMutable()) {
            throw new RuntimeException("Bad bitmap: " + bmp + " is not mutable.");
        }
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RuntimeException("Bad bitmap: " + bmp + " : only ARGB_8888 is supported");
        }

        BlurNative.blur(bmp, radius);
    }
}
