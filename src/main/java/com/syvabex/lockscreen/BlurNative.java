package com.syvabex.lockscreen;

import android.graphics.Bitmap;

/**
 * Blurs an ARGB_8888 bitmap in place: a box blur run three times each way (close to a Gaussian).
 */
public class BlurNative {

    public static void blur(Bitmap bmp, int radius) {
        if (radius < 1) {
            return;
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        // Two w×h int buffers. For 1080×1920 each one is about 8 MB.
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // Rows: h lines of w pixels, step 1 along a row, lines w apart.
            boxBlur(pixels, tmp, h, w, radius, 1, w);
            // Columns, written back into pixels: w lines of h pixels, step w down a column. Each
            // pass ends in pixels.
            boxBlur(tmp, pixels, w, h, radius, w, 1);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    // Blurs each of `lines` lines of `len` pixels; step walks a line, lineStep goes to the next one.
    private static void boxBlur(int[] src, int[] dst, int lines, int len, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            // Sums the starting window [-r, r]. clamp repeats the edge pixel for positions outside
            // the line.
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                // >>> keeps alpha from sign-extending when its top bit is set.
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int div = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                // The integer division floors each channel's average.
                dst[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window by one: the pixel at i-r leaves and the pixel at i+r+1 enters.
                int out = src[base + clamp(i - r, len) * step];
                int in = src[base + clamp(i + r + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }
}
