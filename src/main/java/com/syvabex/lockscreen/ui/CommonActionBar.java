package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvabex.lockscreen.StyleableIds;
import com.syvabex.lockscreen.util.UiUtils;

/**
 * The pages' title bar: left (back) icon, title, optional right icon with the word of android:text on it; set from
 * cab_* attributes.
 */
public class CommonActionBar extends LinearLayout {
    private final ImageView leftView;
    private final TextView titleView;
    private final TextView mRightView;

    public CommonActionBar(Context context) {
        this(context, null);
    }

    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = UiUtils.dpToPx(context, 48);
        leftView = new ImageView(context);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        addView(leftView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        // Weight 1 lets the title take all the width left between the two icons.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRightView = new TextView(context);
        mRightView.setGravity(Gravity.CENTER);
        mRightView.setMinWidth(size);
        mRightView.setTextColor(0xFF333333);
        // Hidden unless cab_rightIcon is given.
        mRightView.setVisibility(GONE);
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, size));

        // Both TypedArrays must be recycled after use.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.CommonActionBar);
        leftView.setImageDrawable(a.getDrawable(StyleableIds.Styleable.CommonActionBar_cab_leftIcon));
        if (a.hasValue(StyleableIds.Styleable.CommonActionBar_cab_rightIcon)) {
            mRightView.setBackgroundDrawable(a.getDrawable(StyleableIds.Styleable.CommonActionBar_cab_rightIcon));
            mRightView.setVisibility(VISIBLE);
        }
        // android:text is not part of the cab_ styleable, so it is read on its own. The text is
        // set even when the right view stays hidden.
        TypedArray word = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mRightView.setText(word.getText(0));
        word.recycle();
        titleView.setText(a.getText(StyleableIds.Styleable.CommonActionBar_cab_title));
        // Without cab_background, the background from the layout's own attributes is kept.
        if (a.hasValue(StyleableIds.Styleable.CommonActionBar_cab_background)) {
            setBackgroundDrawable(a.getDrawable(StyleableIds.Styleable.CommonActionBar_cab_background));
        }
        a.recycle();
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setOnLeftClickListener(View.OnClickListener l) {
        leftView.setOnClickListener(l);
    }

    public void setOnRightClickListener(View.OnClickListener l) {
        mRightView.setOnClickListener(l);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setRightViewVisible(int visibility) {
        mRightView.setVisibility(visibility);
    }
}
