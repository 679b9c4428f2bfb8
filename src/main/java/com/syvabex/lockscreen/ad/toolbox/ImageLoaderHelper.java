package com.syvabex.lockscreen.ad.toolbox;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvabex.lockscreen.wallpaper.WallpaperUtils;

/**
 * The ad code's way to the app's one initialised image loader.
 */
public class ImageLoaderHelper {
    /**
     * The context is ignored; every caller gets the loader WallpaperUtils holds.
     */
    public static ImageLoader getImageLoader(Context context) {
        return WallpaperUtils.getImageLoader();
    }
}
