/*
 * Builds one wallpaper grid cell. It inflates a layout into itself, keeps references to a poster,
 * a selection image, a checkbox and two labels, and sizes itself from the thumbnail dimensions in
 * WallpaperUtils. Callers bind a thumbnail URI with loadPoster and toggle the overlays with the
 * setters, which take View visibility constants.
 */
package com.syvabex.lockscreen.wallpaper.ui;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvabex.lockscreen.util.StringUtils;
import com.syvabex.lockscreen.ui.CustomFontTextView;
import com.syvabex.lockscreen.wallpaper.WallpaperUtils;
import com.locker.lockscreen.security.R;

public class WallpaperItemView extends FrameLayout {
    private CustomFontTextView defaultLabel;
    private CustomFontTextView maskLabel;
    private ImageView posterImage;
    private ImageView selectImage;
    private CheckBox selectCheckBox;

    public WallpaperItemView(Context context) {
        this(context, R.layout.item_view_wallpaper_list);
    }

    /**
     * Inflation happens in the constructor, so all five fields are set before any setter runs; the
     * given layout must contain every view id looked up below.
     */
    public WallpaperItemView(Context context, int layout) {
        super(context);
        initViews(layout);
    }

    private void initViews(int layout) {
        inflate(getContext(), layout, this);
        posterImage = (ImageView) findViewById(R.id.iv_poster);
        selectImage = (ImageView) findViewById(R.id.wallpaper_select_img);
        selectCheckBox = (CheckBox) findViewById(R.id.wallpaper_select_checkbox);
        defaultLabel = (CustomFontTextView) findViewById(R.id.lk_wallpaper_default);
        maskLabel = (CustomFontTextView) findViewById(R.id.lk_wallpaper_mask);

        // AbsListView.LayoutParams are needed because the cell lives in a list or grid, and every
        // cell gets the same fixed thumbnail size.
        setLayoutParams(new AbsListView.LayoutParams(WallpaperUtils.thumbnailWidth, WallpaperUtils.thumbnailHeight));
    }

    public void loadPoster(String uri) {
        // The poster's tag holds the last URI requested, so a recycled cell rebound to the same
        // URI skips reloading. For a new URI the old drawable is cleared first, so the previous
        // picture is not shown while the loader works.
        if (!StringUtils.equalsNullSafe(uri, (String) posterImage.getTag())) {
            posterImage.setTag(uri);
            posterImage.setImageDrawable(null);
            WallpaperUtils.getImageLoader().displayImage(uri, posterImage,
                    WallpaperUtils.getDisplayOptions());
        }
    }

    /**
     * The selection image and mask label always share one visibility.
     */
    public void setSelectImg(int visibility) {
        selectImage.setVisibility(visibility);
        maskLabel.setVisibility(visibility);
    }

    public void setSelectCheckBoxVisibility(int visibility) {
        selectCheckBox.setVisibility(visibility);
    }

    public void setSelectCheckBoxChecked(boolean isChecked) {
        selectCheckBox.setChecked(isChecked);
    }

    public void setDefaultVisible(int visibility) {
        defaultLabel.setVisibility(visibility);
    }
}
