/*
 * A ripple-backed tab button that inflates an icon-and-title layout into itself and takes its icon
 * and title from XML attributes. setSelected passes the selection state to both children so their
 * selector drawables and colours follow the tab.
 */
package com.syvabex.lockscreen.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvabex.lockscreen.StyleableIds;
import com.syvabex.lockscreen.ui.CommonRippleLinearLayout;
import com.locker.lockscreen.security.R;

public class MainTabView extends CommonRippleLinearLayout {

    private TextView titleView;
    private ImageView iconView;

    public MainTabView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Only the XML constructors apply attributes; the code-only constructor keeps whatever icon
     * and title the layout sets.
     */
    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyAttributes(attrs);
    }

    public MainTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        applyAttributes(attrs);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_main_tab, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        iconView = (ImageView) findViewById(R.id.iv_icon);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Index 0 is read as the icon resource and index 1 as the title, so this order must match
        // the MainTabView styleable entries; a resource id of 0 or an empty title leaves the
        // inflated default.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.Styleable.MainTabView);
        int iconRes = a.getResourceId(0, 0);
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        String title = a.getString(1);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Recycled once both values are read; the TypedArray must not be used after this.
        a.recycle();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setSelected(selected);
        titleView.setSelected(selected);
    }
}
