/*
 * Defines a settings row view that inflates an icon, title, subtitle and checkbox layout into
 * itself and fills them from XML attributes. The constructors that take attributes read them right
 * after inflation, so the child views exist before any setter runs. The one-argument constructor
 * leaves the layout's defaults in place.
 */
package com.syvabex.lockscreen.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvabex.lockscreen.StyleableIds;
import com.syvabex.lockscreen.ui.CommonRippleLinearLayout;
import com.locker.lockscreen.security.R;

public class SettingItemView extends CommonRippleLinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView subTitleView;
    private CheckBox checkBox;
    public SettingItemView(Context context) {
        super(context);
        initViews();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setupAttributeSet(attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupAttributeSet(attrs);
    }

    private void initViews() {
        inflate(getContext(), R.layout.item_view_setting, this);
        iconView = (ImageView) findViewById(R.id.iv_setting_icon);
        titleView = (TextView) findViewById(R.id.tv_setting_title);
        subTitleView = (TextView) findViewById(R.id.tv_setting_subtitle);
        checkBox = (CheckBox) findViewById(R.id.tv_setting_checkbox);
    }

    private void setupAttributeSet(AttributeSet attrs) {
        // Attributes are read by index in the styleable array: 0 is the icon, 1 the title, 2 the
        // subtitle and 3 the checkbox visibility. The visibility defaults to false, so the
        // checkbox is hidden unless the attribute asks for it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.Styleable.SettingItemView);
        int iconId = a.getResourceId(0, 0);
        // A resource id of 0 means no icon attribute was given, so the layout's image is kept.
        if (iconId != 0)
            setIcon(iconId);
        // A missing title or subtitle attribute yields null, which leaves that text empty.
        setTitle(a.getString(1));
        setSubTitle(a.getString(2));
        boolean checkBoxVisible = a.getBoolean(3, false);
        setCheckBoxVisible(checkBoxVisible);
        // The TypedArray must be recycled once read, and all four values are taken before this
        // point.
        a.recycle();
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(CharSequence title) {
        subTitleView.setText(title);
    }

    public void setCheckBoxVisible(boolean visible) {
        checkBox.setVisibility(visible?VISIBLE:GONE);
    }
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * The listener attaches to the inner checkbox, so callbacks report the checkbox, not this row,
     * as the button. Callers therefore compare against getCheckBox().
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }
    /**
     * Exposed so callers can flip the checkbox directly, which fires any attached checked-change
     * listener.
     */
    public CheckBox getCheckBox() { return checkBox;}
}
