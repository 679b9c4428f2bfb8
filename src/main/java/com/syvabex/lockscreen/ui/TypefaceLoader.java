package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's fonts, from assets; the type is the index in FONTS (1 = bold, like Typeface.BOLD).
 */
public class TypefaceLoader {
    private static final String[] FONTS = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSans-Bold.ttf"};
    // Languages whose script the fonts do not hold.
    private static final List<String> OTHER_SCRIPTS = Arrays.asList("ar", "fa", "ur", "iw", "he", "hi", "th", "zh", "ja", "ko", "my", "bn", "ta");
    private static final SparseArray<Typeface> cache = new SparseArray<>();

    /** Null when the font cannot be read. */
    public static synchronized Typeface loadTypeface(Context context, int type) {
        // A type outside FONTS falls back to 0, the regular font.
        int index = type >= 0 && type < FONTS.length ? type : 0;
        Typeface typeface = cache.get(index);
        if (typeface == null) {
            try {
                // A failed read is not cached, so the next call tries again.
                typeface = Typeface.createFromAsset(context.getAssets(), FONTS[index]);
                cache.put(index, typeface);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return typeface;
    }

    public static boolean canUseCustomFont(Context context) {
        // Uses the default locale's language code. Both "iw" and "he" are listed because Java may
        // report Hebrew as "iw".
        return !OTHER_SCRIPTS.contains(Locale.getDefault().getLanguage());
    }
}
