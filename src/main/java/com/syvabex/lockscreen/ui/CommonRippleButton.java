package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text button that shows a ripple when pressed.
 */
public class CommonRippleButton extends TextView {

    public CommonRippleButton(Context context) {
        this(context, null);
    }

    public CommonRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Called after super so that a background set in XML is wrapped under the ripple rather
        // than lost.
        CommonRippleLinearLayout.addRipple(this);
    }
}
