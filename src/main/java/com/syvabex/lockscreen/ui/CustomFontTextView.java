package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvabex.lockscreen.StyleableIds;

/**
 * A TextView in the app's font given by the `font` attribute (a TypefaceLoader type).
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.CustomFontTextView);
        // Nothing is changed for locales whose script the fonts lack. A font that cannot be loaded
        // leaves the default typeface in place.
        if (a.hasValue(StyleableIds.Styleable.CustomFontTextView_font) && TypefaceLoader.canUseCustomFont(context)) {
            Typeface typeface = TypefaceLoader.loadTypeface(context, a.getInteger(StyleableIds.Styleable.CustomFontTextView_font, 0));
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
        a.recycle();
    }
}
