/*
 * Shows a wallpaper bitmap, scaled with center-crop, under a cover view tinted with
 * lk_wallpaper_cover_color. The image is added first, so the cover is drawn above it.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.locker.lockscreen.security.R;

public class WallpaperView extends FrameLayout {

    private ImageView imageView;

    public WallpaperView(Context context) {
        super(context);
        initViews();
    }

    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        // No layout params are given, so FrameLayout's default match-parent params make the cover
        // fill the view.
        View cover = new View(getContext());
        cover.setBackgroundColor(getResources().getColor(R.color.lk_wallpaper_cover_color));
        addView(cover);
    }

    /**
     * Exposed so callers can load images into it directly instead of through setImageBitmap.
     */
    public ImageView getImageView() {
        return imageView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

}
