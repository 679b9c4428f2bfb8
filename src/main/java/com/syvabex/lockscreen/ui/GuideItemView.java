/*
 * Inflates a guide row of icon, title and subtitle into this LinearLayout and fills it from XML
 * attributes or the public setters. initViews always runs first, because the setters write
 * straight into the three child views it looks up. Only the constructors that take an AttributeSet
 * read attributes; the one-argument constructor leaves the row as the layout defines it.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvabex.lockscreen.StyleableIds;
import com.locker.lockscreen.security.R;

public class GuideItemView extends LinearLayout {
  private ImageView iconView;
  private TextView titleView;
  private TextView subTitleView;

  public GuideItemView(Context context) {
    super(context);
    initViews();
  }

  public GuideItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
    setupAttributeSet(attrs);
  }

  public GuideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
    setupAttributeSet(attrs);
  }

  private void initViews() {
    // Inflating with this view as root attaches the layout's children here, so the findViewById
    // calls below search the inflated row.
    inflate(getContext(), R.layout.item_view_guide, this);
    iconView = (ImageView) findViewById(R.id.iv_setting_icon);
    titleView = (TextView) findViewById(R.id.tv_setting_title);
    subTitleView = (TextView) findViewById(R.id.tv_setting_subtitle);
  }

  private void setupAttributeSet(AttributeSet attrs) {
    TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.Styleable.GuideItemView);

    // 0 means no icon attribute was given, so the icon from the layout is kept rather than
    // cleared.
    int iconResId = a.getResourceId(StyleableIds.Styleable.GuideItemView_guideIcon, 0);
    if (iconResId != 0) {
      setIcon(iconResId);
    }

    // Title and subtitle are set even when the attribute is absent and getString returns null.
    String title = a.getString(StyleableIds.Styleable.GuideItemView_guideTitle);
    setTitle(title);

    CharSequence subtitle = a.getString(StyleableIds.Styleable.GuideItemView_guideSubTitle);
    setSubTitle(subtitle);
    a.recycle();
  }

  public void setIcon(int iconResId) {
    iconView.setImageResource(iconResId);
  }

  public void setTitle(String s) {
    titleView.setText(s);
  }

  public void setSubTitle(CharSequence s) {
    subTitleView.setText(s);
  }
}
