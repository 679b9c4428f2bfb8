package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows a ripple from the touch point when pressed.
 */
public class CommonRippleLinearLayout extends LinearLayout {

    public CommonRippleLinearLayout(Context context) {
        super(context);
        addRipple(this);
    }

    public CommonRippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addRipple(this);
    }

    public CommonRippleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addRipple(this);
    }

    /** Puts a ripple over the view's own background, bounded by the view. */
    static void addRipple(View view) {
        // Clickable so the view gets a pressed state, which the ripple needs in order to show.
        view.setClickable(true);
        // A 20% black ripple over the old background. The white ColorDrawable is only a mask that
        // bounds the ripple to the view. RippleDrawable needs API 21.
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x33000000), view.getBackground(),
                new ColorDrawable(Color.WHITE)));
    }
}
